/*
 * Marks JPA converter and Hibernate custom-type classes with a gutter icon that lists the entity
 * attributes using them. Each identifier is mapped to its enclosing UAST class, and duplicates are
 * dropped. getInfo then resolves a converter model for each class and scans the attributes of
 * every project entity for a matching converter type. Classes with no model or no using attribute
 * get no marker.
 */
package com.telsaria.ampjpb.linemarker

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUParentForIdentifier

class JpaConverterUsedByLineMarkerProvider : JpaLineMarkerProvider() {

    override fun doCollectSlowLineMarkers(elements: List<PsiElement>,
                                          result: MutableCollection<in LineMarkerInfo<*>>,
                                          project: Project) {
        // Identifiers of the same class map to one UClass, and distinct keeps them from producing
        // duplicate markers.
        result.addAll(
                elements.map { getUParentForIdentifier(it) }
                        .filterIsInstance<UClass>()
                        .distinct()
                        .mapNotNull { getInfo(it, project) }
        )
    }

    private fun getInfo(uClass: UClass, project: Project): LineMarkerInfo<*>? {
        // Anonymous or local classes have no qualified name and get no marker.
        val converterName = uClass.qualifiedName ?: return null
        JpaConverterService.getInstance(project)
        // A Hibernate custom type registered under this FQN takes precedence; only when none
        // exists is the class examined as a JPA converter.
        val converterModel: CustomTypeModel = HibernateCustomTypeService.getInstance(project).getCustomTypeByFqn(converterName)
                ?: JpaConverterModel.getInstance(uClass.javaPsi) ?: return null

        val members = EntitySearch.getInstance(project).projectEntities
                .flatMap { psiClass ->
                    EntityPsi.getInstance(psiClass).attributes
                            .filter { attr -> attr.converter?.typeClass?.qualifiedName == converterModel.typeClass?.qualifiedName }
                            .mapNotNull { (it as? EntityAttributePsi)?.member }
                }

        // The marker is anchored on the class's identifier and lists every matching member.
        return if (members.isNotEmpty()) SimpleLineMarker.create(uClass.uastAnchor?.sourcePsi,
                JpaIcons.Jpa.JpaConverter12,
                "Show usages",
                members
        )
        else null
    }

}
