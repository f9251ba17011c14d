/*
 * Adds gutter markers on Kotlin DTO fields that lead to the matching entity attributes. It finds
 * the DTO class that encloses the scanned elements and resolves its entity through
 * EntityDtoService. Then it pairs each field's declaration anchor with that field's distinct
 * matching entity fields. A field with no anchor or no match gets no marker.
 */
package com.telsaria.ampjpb.model.dto

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.linemarker.DtoEntityAttributeLineMarkerProvider
import com.telsaria.ampjpb.linemarker.SimpleLineMarker
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

class KtDtoEntityAttributeLineMarkerProvider : DtoEntityAttributeLineMarkerProvider() {

    override fun doCollectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>, project: Project) {
        if (elements.isNullOrEmpty()) {
            return
        }

        // Elements that UAST cannot convert, or that have no UAST parent, are dropped.
        val uElements = elements.mapNotNull { it.toUElement()?.uastParent }
        // The first parent inside a class sets the DTO context, so every marker in this pass comes
        // from that one class.
        val contextField = uElements.firstOrNull { it.javaPsi.getContainingClass() != null }
        val contextDtoClass = (contextField?.javaPsi).getContainingClass() ?: return
        val dtoFields = contextDtoClass.fields
        val entityDtoService = EntityDtoService.getInstance(project)
        // If the DTO has no mapped entity, no markers are added.
        val contextEntityClass = entityDtoService.findEntityByDtoClass(contextDtoClass) ?: return

        val lineMarkers = dtoFields
                .map { field ->
                    val fieldSources = entityDtoService.getCorrespondingEntityFields(contextDtoClass, contextEntityClass, field)
                    // The marker sits on the UAST anchor of the field's navigation element, not on
                    // the light field itself.
                    val e = (field.navigationElement.toUElement() as? UDeclaration)?.uastAnchor?.sourcePsi
                    val sourceElement = e ?: return@map null
                    if (fieldSources.isEmpty()) return@map null
                    sourceElement to fieldSources.distinct()
                }
                .filterNotNull()
                .distinct()
                .map { (source, target) ->
                    SimpleLineMarker.create(source, JpaIcons.Persistence.StandardBasic, "Show Entity Attribute", target)
                }

        lineMarkers.forEach { result.add(it) }
    }
}
