/*
 * Base for actions that take change nodes back out of the tree's ignored section; subclasses
 * decide what removeFromIgnore does with them. The action is enabled only when every selected node
 * is the ignored node itself or one of its direct children. It passes on the directly selected
 * change nodes plus the change children of a selected "Ignored" node.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.telsaria.ampjpb.ui.liquibase.setPresentationEnabled
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.tree.DefaultMutableTreeNode

abstract class AbstractRemoveFromIgnoreAction(caption: String) : AnAction(
    caption, null, JpaIcons.Liquibase.RestoreFromIgnore
) {

    override fun actionPerformed(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!

        val selectedNodes = tree.selectedNodes
        val changeNodes = java.util.ArrayList<DefaultMutableTreeNode>()
        changeNodes.addAll(selectedNodes.filter { it.userObject is ChangeModel })
        // The ignored node is matched here by its user object equal to "Ignored", while update
        // compares nodes with tree.ignoredNode.
        changeNodes.addAll(
            selectedNodes.firstOrNull { it.userObject == "Ignored" }
                ?.getChildrenNodeByUserObjectType(ChangeModel::class.java) ?: emptyList())
        // For example, selecting only an ignored node that has no change children gives an empty
        // list and does nothing.
        if (changeNodes.isEmpty()) return
        removeFromIgnore(tree, changeNodes)
    }

    abstract fun removeFromIgnore(tree: ChangeLogTree, changeNodes: List<DefaultMutableTreeNode>)

    override fun update(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)
        val selectedNodes = tree?.selectedNodes
        // For example, selecting one ignored change together with a regular change set disables
        // the action.
        val enabled = tree != null
                && !selectedNodes.isNullOrEmpty()
                && selectedNodes.all { it == tree.ignoredNode || it.parent == tree.ignoredNode }
        e.setPresentationEnabled(enabled)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }
}
