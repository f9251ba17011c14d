/*
 * Draws checkbox tree nodes that hold an Entity as the entity's icon followed by its class name.
 * Parent nodes can show a partial check state by default.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import javax.swing.JTree

class EntityCheckboxTreeCellRenderer(
    opaque: Boolean = true,
    usePartialStatusForParentNodes: Boolean = true
) : CheckboxTree.CheckboxTreeCellRenderer(opaque, usePartialStatusForParentNodes) {

    override fun customizeRenderer(
        tree: JTree,
        value: Any,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {
        // Any other node, such as the placeholder root, gets no icon or text from this method.
        if (value !is CheckedTreeNode) return
        if (value.userObject !is Entity) return

        val entityModel = value.userObject as Entity

        textRenderer.icon = JpbUiUtil.getIconForEntity(entityModel)
        textRenderer.append(entityModel.className)
    }
}
