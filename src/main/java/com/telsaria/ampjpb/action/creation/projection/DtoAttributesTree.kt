/*
 * Gives the attribute tree a DTO-specific cell renderer and adds a helper that looks up attribute
 * annotations.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.entity.AttributesTree
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckedTreeNode
import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi

class DtoAttributesTree(
    project: Project,
    root: CheckedTreeNode
) : AttributesTree(
    DtoCheckboxTreeCellRenderer(project),
    root
)

/**
 * Looks up annotations for the attribute's project; attributes that are not PSI-backed, or that
 * lack a class or project, yield an empty map.
 */
internal fun EntityAttribute.getActualAnnotations(): Map<String, Annotation> =
    (this as? EntityAttributePsi)?.psiClass?.project?.let { project ->
        AnnotationHelper.getAttrAnnotations(project)
    } ?: emptyMap()
