/*
 * Keeps AutoExpandedNode children open in a JTree. installOn registers one listener for both the
 * tree's expansion events and its model's events. When a node is expanded, or children are
 * inserted or restructured under a node that is already expanded, expandChildren opens each marked
 * child. Expanding a child fires treeExpanded again, so marked grandchildren open in turn, down
 * the whole chain of marked nodes.
 */
package com.telsaria.ampintellij.ui.structure

import javax.swing.JTree
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/**
 * Expands the child nodes that are [AutoExpandedNode]s of every node the tree expands, also when
 * the children arrive after the expansion.
 */
class ChildNodesAutoExpandListener private constructor(private val tree: JTree) : TreeExpansionListener, TreeModelListener {

    override fun treeExpanded(event: TreeExpansionEvent) {
        expandChildren(event.path)
    }

    override fun treeCollapsed(event: TreeExpansionEvent) {
    }

    override fun treeNodesInserted(event: TreeModelEvent) {
        // A model event without a path gives no parent to work from, so it is ignored.
        val parentPath = event.treePath ?: return
        // Children under a collapsed parent are left alone; they are handled when the parent is
        // expanded.
        if (tree.isExpanded(parentPath)) {
            expandChildren(parentPath)
        }
    }

    override fun treeStructureChanged(event: TreeModelEvent) {
        val parentPath = event.treePath ?: return
        if (tree.isExpanded(parentPath)) {
            expandChildren(parentPath)
        }
    }

    override fun treeNodesChanged(event: TreeModelEvent) {
    }

    override fun treeNodesRemoved(event: TreeModelEvent) {
    }

    private fun expandChildren(path: TreePath) {
        val model = tree.model ?: return
        val parent = path.lastPathComponent
        for (i in 0 until model.getChildCount(parent)) {
            val child = model.getChild(parent, i)
            // Nodes wrapped in DefaultMutableTreeNode are tested by their user object, other nodes
            // by themselves.
            val userObject = (child as? DefaultMutableTreeNode)?.userObject ?: child
            if (userObject is AutoExpandedNode) {
                val childPath = path.pathByAddingChild(child)
                // Skipping children that are already open avoids firing their expansion events
                // again.
                if (!tree.isExpanded(childPath)) {
                    tree.expandPath(childPath)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun installOn(tree: JTree) {
            val listener = ChildNodesAutoExpandListener(tree)
            tree.addTreeExpansionListener(listener)
            // Model events come only from the model the tree has at this call.
            tree.model?.addTreeModelListener(listener)
        }
    }
}
