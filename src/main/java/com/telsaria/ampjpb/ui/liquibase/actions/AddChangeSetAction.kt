/*
 * Inserts a new change set node into the change log tree of the preview dialog. `update` shows the
 * action only when that tree is in the data context. It enables the action only when each selected
 * node has a change log ancestor. `actionPerformed` walks up from the selected node to its change
 * log, falling back to the root's first child. It then places a fresh model from the tree's
 * builder right after the enclosing change set, or at the end of the change log, and selects it.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.ui.liquibase.setPresentationEnabled
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.math.max

class AddChangeSetAction : AnAction(
    LiquibaseResourceBundle.message("add.changeSet"), null, AllIcons.ToolbarDecorator.AddFolder
) {
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun update(e: AnActionEvent) {
        super.update(e)

        val visible = e.getData(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY) != null
        e.presentation.isEnabledAndVisible = visible
        if (visible) {
            val selectedNodes = e.getData(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY)?.selectedNodes
            // enabled only when every selected node lies under a change log node
            e.setPresentationEnabled(selectedNodes?.isNotEmpty() == true && selectedNodes.all { node ->
                var parent: DefaultMutableTreeNode? = node
                // The walk stops at a `ChangeLogModel` node or at a node whose user object is
                // null, so a node counts as valid unless the walk runs past the top of the tree.
                while (parent != null && parent.userObject !is ChangeLogModel && parent.userObject != null) {
                    parent = parent.parent as? DefaultMutableTreeNode
                }
                parent != null
            })
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val changeLogTree: ChangeLogTree = e.getData(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY)!!
        val selectedNode = changeLogTree.selectedNode
        // The root's first child is the fallback target; if it is not a `DefaultMutableTreeNode`
        // the action does nothing.
        val firstChangeLogNode = changeLogTree.rootNode.getChildAt(0) as? DefaultMutableTreeNode ?: return

        var changeLogNode: DefaultMutableTreeNode? = selectedNode
        if (changeLogNode != null) {
            while (changeLogNode != null && changeLogNode.userObject !is ChangeLogModel && changeLogNode.userObject != null) {
                changeLogNode = changeLogNode.parent as? DefaultMutableTreeNode
            }
            // A null result means the walk ran past the top without finding a change log, so the
            // first change log is used.
            changeLogNode = changeLogNode ?: firstChangeLogNode
        } else {
            changeLogNode = firstChangeLogNode
        }
        var changeSetNode: DefaultMutableTreeNode? = selectedNode
        if (changeSetNode != null) {
            // The same upward walk finds the change set that encloses the selected node, such as a
            // change under it.
            while (changeSetNode != null && changeSetNode.userObject !is ChangeSetModel && changeSetNode.userObject != null) {
                changeSetNode = changeSetNode.parent as? DefaultMutableTreeNode
            }
        }
        // If the enclosing change set sits at index 2, the new one goes to index 3; with no
        // enclosing change set it is appended at `childCount`. If the change set is not a child of
        // this change log, `getIndex` gives -1, so the index becomes 0.
        val newIdx = changeSetNode?.let { changeLogNode.getIndex(it) + 1 } ?: changeLogNode.childCount
        val node = DefaultMutableTreeNode(changeLogTree.builder.newChangeSetModel())
        changeLogTree.myTreeModel.insertNodeInto(node, changeLogNode, max(newIdx, 0))
        TreeUtil.selectNode(changeLogTree, node)
    }
}
