/*
 * Inserts a new changelog node into the preview tree and selects it. The node goes after the
 * changelog that contains the current selection, or near the end when nothing is selected. Update
 * hides the action only when the generate-to-selected-editor flag is true; otherwise it leaves the
 * presentation as it is.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode

open class AddChangeLogAction(caption: String = LiquibaseResourceBundle.message("add.changelog")) : AnAction(
    caption, null, JpaIcons.Liquibase.AddChangelog
) {
    init {
        // Binds the platform's standard new-item shortcut for dialogs to this action.
        registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), null)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext) ?: return

        // walk up from the selection to the enclosing changelog node
        var siblingChangeLogNode = tree.selectedNode
        // The walk stops at a ChangeLogModel node, at a node whose user object is null, or when
        // there are no more parents.
        while (siblingChangeLogNode != null && siblingChangeLogNode.userObject != null && siblingChangeLogNode.userObject !is ChangeLogModel) {
            siblingChangeLogNode = siblingChangeLogNode.parent as? DefaultMutableTreeNode
        }

        // A change under a change set under the changelog at root index 2 gives 3. With no
        // selection and four root children it gives 3, just before the last child. A stop at a
        // non-root-child node gives getIndex -1, so the index is 0.
        val newIdx =
            if (siblingChangeLogNode == null) {
                tree.rootNode.childCount - 1
            } else {
                tree.rootNode.getIndex(siblingChangeLogNode) + 1
            }

        // The builder gets the same index that is used for the insertion.
        val nodeToAdd = DefaultMutableTreeNode(tree.builder.createChangeLogModel(newIdx))
        tree.myTreeModel.insertNodeInto(nodeToAdd, tree.rootNode, newIdx)
        TreeUtil.selectNode(tree, nodeToAdd)
    }

    override fun update(e: AnActionEvent) {
        // Only a true flag changes the presentation; null or false leaves it unchanged.
        if (ChangeLogPreviewDialog.GENERATE_TO_SELECTED_EDITOR_KEY.getData(e.dataContext) == true) {
            e.presentation.isEnabledAndVisible = false
            return
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
