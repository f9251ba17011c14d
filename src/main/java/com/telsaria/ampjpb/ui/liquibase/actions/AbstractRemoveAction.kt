/*
 * Removes the selected nodes from the changelog preview tree. When isIgnore is set, the change
 * nodes they held are reinserted under the tree's ignored node instead of being discarded.
 * Enablement comes from RemoveChangesActionGroup.isAvailableAction.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import javax.swing.Icon
import javax.swing.tree.DefaultMutableTreeNode

abstract class AbstractRemoveAction(
    caption: String,
    val isIgnore: Boolean,
    icon: Icon
) : DumbAwareAction(caption, null, icon) {

    override fun actionPerformed(e: AnActionEvent) {
        // The non-null assertion throws if the data context holds no tree.
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!
        removeSelectedNodes(tree)
    }

    override fun update(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)
        e.presentation.isEnabledAndVisible = RemoveChangesActionGroup.isAvailableAction(tree)
    }

    private fun removeSelectedNodes(tree: ChangeLogTree) {
        // The linked set keeps collection order and stores a change node only once, even if it is
        // selected on its own and also found under a selected change set.
        val toMoveChangeNodes = java.util.LinkedHashSet<DefaultMutableTreeNode>()

        for (selectedNode in tree.selectedNodes) {
            when (val userObject = selectedNode.userObject) {
                is ChangeModel -> {
                    toMoveChangeNodes.add(selectedNode)
                }
                is ChangeSetModel, is ChangeLogModel -> {
                    // For change sets and changelogs, their ChangeModel descendants are gathered,
                    // so they can be moved as a group.
                    toMoveChangeNodes += selectedNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
                }
            }
            // Every selected node is detached whatever its type, including ones whose changes are
            // not collected.
            tree.myTreeModel.removeNodeFromParent(selectedNode)
        }
        // Cache entries are dropped only after all detaching, and before any node is reinserted.
        toMoveChangeNodes.forEach {
            tree.removeNodeFromCache(it)
        }

        if (isIgnore) {
            val ignoredNode = tree.ignoredNode
            for (toMoveChangeNode in toMoveChangeNodes) {
                // Appending at childCount puts the moved changes after existing ignored entries,
                // in collection order.
                tree.myTreeModel.insertNodeInto(toMoveChangeNode, ignoredNode, ignoredNode.childCount);
            }
        }
    }

    /**
     * Update runs on the event dispatch thread, where it reads the Swing tree.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }
}
