/*
 * Checkbox tree that exposes the selected checked node and can tell a default tree model to
 * refresh it.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode

import javax.swing.tree.DefaultTreeModel

open class AttributesTree(cellRenderer: CheckboxTree.CheckboxTreeCellRenderer, root: CheckedTreeNode) : CheckboxTree(cellRenderer, root) {

    val selectedNode: CheckedTreeNode?
        get() = this.selectionPath?.lastPathComponent as? CheckedTreeNode

    /**
     * Does nothing when no checked node is selected or the model is not a DefaultTreeModel.
     */
    fun updateSelectedNode() {
        val selectedNode = this.selectedNode
        if (selectedNode != null) {
            (model as? DefaultTreeModel)?.nodeChanged(selectedNode)
        }
    }
}
