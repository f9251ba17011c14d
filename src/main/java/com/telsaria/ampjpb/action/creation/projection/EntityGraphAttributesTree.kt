/*
 * A CheckboxTree of entity attributes whose cells are drawn by
 * EntityAttributeCheckboxTreeCellRender, using the caller's root node and check policy.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.openapi.project.Project
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckedTreeNode

class EntityGraphAttributesTree(
    project: Project,
    root: CheckedTreeNode,
    checkPolicy: CheckboxTreeBase.CheckPolicy
) : CheckboxTree(EntityAttributeCheckboxTreeCellRender(project), root, checkPolicy)
