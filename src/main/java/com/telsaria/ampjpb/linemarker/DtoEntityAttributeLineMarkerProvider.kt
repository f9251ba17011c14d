/*
 * Adds gutter markers on DTO members that link to the matching entity attributes. Slow-marker
 * elements are reduced to their owning members and grouped by containing class. For each class,
 * EntityDtoService finds the entity and the entity fields that match each member. One marker with
 * those fields as targets is placed on each member's declaration anchor.
 */
package com.telsaria.ampjpb.linemarker

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UField
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

open class DtoEntityAttributeLineMarkerProvider : JpaLineMarkerProvider() {
    /**
     * Also shown in Spring Boot projects, even when the inherited dependency check fails.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return super.isVisibleByProjectDependency(project, module) || HProjectUtils.isSpringBootProject(project)
    }

    public override fun doCollectSlowLineMarkers(elements: List<PsiElement>,
                                                 result: MutableCollection<in LineMarkerInfo<*>>,
                                                 project: Project): Unit {
        if (elements.isEmpty()) return

        val entityDtoService = EntityDtoService.getInstance(project)

        // A PsiMember is used as is; any other element maps to the Java PSI of its nearest
        // strictly enclosing UField, or is dropped if it is not a UExpression. Grouping uses the
        // strictly enclosing PsiClass, which may be null.
        val dtoClassToFields: Map<PsiClass?, List<PsiMember>> = elements.asSequence()
                .mapNotNull {
                    when (it) {
                        is PsiMember -> it
                        else -> {
                            val expression = it.toUElement() as? UExpression ?:
                                    return@mapNotNull null
                            expression.getParentOfType<UField>(strict = true)?.javaPsi
                        }
                    }
                }
                .filterIsInstance<PsiMember>()
                .groupBy { PsiTreeUtil.getParentOfType(it, PsiClass::class.java, true) }

        dtoClassToFields
                .forEach { (dtoClass, dtoFields) ->
                    if (dtoClass == null) return@forEach
                    val entityClass = entityDtoService.findEntityByDtoClass(dtoClass)
                                        ?: return@forEach
                    dtoFields.mapNotNull { psiMember ->
                        val entityFields = entityDtoService.getCorrespondingEntityFields(dtoClass, entityClass, psiMember)
                        // The anchor is the source PSI of the declaration's UAST anchor. A member
                        // gets no marker when it has no such anchor or no matching entity fields.
                        val anchor = (psiMember.navigationElement.toUElement() as? UDeclaration)
                                ?.uastAnchor
                                ?.sourcePsi

                        if (anchor == null || entityFields.isEmpty()) return@mapNotNull null
                        else anchor to entityFields.distinct()
                    }
                    .distinct()
                    .map { (anchor, psiFields) ->
                        SimpleLineMarker.create(
                            /* element */ anchor,
                            /* icon */ JpaIcons.Persistence.StandardBasic,
                            /* tooltip */ "Show Entity Attribute",
                            /* targets */ psiFields
                        )
                    }
                    .forEach(result::add)
                }
    }
}
