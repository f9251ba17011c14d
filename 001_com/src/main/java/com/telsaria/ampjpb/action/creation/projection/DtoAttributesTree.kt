package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.entity.AttributesTree
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckedTreeNode

/**
 * Attribute tree for the DTO dialog that draws its nodes with DtoCheckboxTreeCellRenderer.
 */
class DtoAttributesTree(
    project: Project,
    root: CheckedTreeNode
) : AttributesTree(
    DtoCheckboxTreeCellRenderer(project),
    root
)
