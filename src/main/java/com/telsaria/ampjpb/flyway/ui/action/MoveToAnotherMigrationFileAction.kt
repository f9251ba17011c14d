/*
 * Moves the selected change nodes of the changelog preview tree into a different changelog node,
 * which is either picked in a dialog or newly created. actionPerformed reads the tree from the
 * event's data context and asks chooseChangeLogNode for a target. It then detaches each selected
 * ChangeModel node and appends it under that target, and finally expands and selects the target.
 * update hides the action when the generate-to-selected-editor flag is true. Otherwise
 * isEnabledButton decides, and it requires every selected node to be a change under the first
 * selection's changelog, with none of them in the ignored branch.
 */
package com.telsaria.ampjpb.flyway.ui.action

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.SelectChangeLogDialog
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.telsaria.ampjpb.ui.liquibase.setPresentationEnabled
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

class MoveToAnotherMigrationFileAction : AnAction(
        FlywayResourceBundle.message("move.to.another.migration"),
        null,
        JpaIcons.Liquibase.MoveToAnotherChangelog
) {

    override fun actionPerformed(e: AnActionEvent) {
        // The !! throws if the tree key is absent; isEnabledButton keeps the action disabled in
        // that case.
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!
        val selectedNodes = tree.selectedNodes
        if (selectedNodes.isEmpty()) {
            return
        }

        // A null result means the dialog was cancelled, so nothing is moved.
        val node = chooseChangeLogNode(tree, selectedNodes) ?: return

        // Only change nodes are moved; any other selected nodes stay where they are.
        val changeNodes = selectedNodes.filter { it.userObject is ChangeModel }.toMutableList()

        val toRemoveNodes = changeNodes.toMutableList()
        // Nodes are detached before insertion; a node with no parent is skipped because
        // DefaultTreeModel.removeNodeFromParent rejects a parentless node.
        toRemoveNodes.filter { it.parent != null }
                .forEach {
                    tree.myTreeModel.removeNodeFromParent(it)
                }
        changeNodes.forEach {
            // Each node is appended at the end of the target, so the moved changes keep their
            // selection order.
            tree.myTreeModel.insertNodeInto(it, node, node.childCount)
        }

        tree.expandPath(TreePath(node.path))
        TreeUtil.selectInTree(node, true, tree)
    }

    /**
     * Returns the target changelog node, creating one when there is nothing else to pick, or null
     * if the user cancels.
     */
    private fun chooseChangeLogNode(tree: ChangeLogTree,
                                    nodes: Collection<DefaultMutableTreeNode>): DefaultMutableTreeNode? {
        val allChangeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
        // With zero or one changelog there is no other changelog to choose, so a new one is
        // created.
        if (allChangeLogNodes.size <= 1) {
            return createAndAddChangeLogNode(tree)
        }

        val changeSetDialog = object : SelectChangeLogDialog(tree.project, tree) {
            override fun getChangeLogNodes(): Collection<DefaultMutableTreeNode> {
                // walk up to the changelog node that currently holds the selection
                var changeLogNode = nodes.firstOrNull()
                // Stops at the first ancestor that holds a ChangeLogModel, at a node with a null
                // user object, or above the top; that node is left out of the dialog's choices.
                while (changeLogNode != null && changeLogNode.userObject != null && changeLogNode.userObject !is ChangeLogModel) {
                    changeLogNode = changeLogNode.parent as? DefaultMutableTreeNode
                }

                return allChangeLogNodes.filter { it != changeLogNode }
            }
        }

        if (!changeSetDialog.showAndGet()) {
            return null
        }

        // If the dialog is confirmed without a chosen node, a new changelog is created instead.
        return changeSetDialog.getChangeLogNode() ?: createAndAddChangeLogNode(tree)
    }

    private fun createAndAddChangeLogNode(tree: ChangeLogTree): DefaultMutableTreeNode {
        // The node goes in just before the root's last child; with 3 children, newIdx is 2 and the
        // former last child shifts to index 3.
        val newIdx = tree.rootNode.childCount - 1
        val node = DefaultMutableTreeNode(tree.builder.createChangeLogModel(newIdx))
        tree.myTreeModel.insertNodeInto(node, tree.rootNode, newIdx)

        return node
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // update reads the Swing tree selection, so it runs on the event dispatch thread.
        return ActionUpdateThread.EDT
    }

    override fun update(e: AnActionEvent) {
        if (ChangeLogPreviewDialog.GENERATE_TO_SELECTED_EDITOR_KEY.getData(e.dataContext) == true) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        e.setPresentationEnabled(isEnabledButton(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext) as ChangeLogTree?))
    }

    private fun isEnabledButton(tree: ChangeLogTree?): Boolean {
        if (tree == null) {
            return false
        }

        val selectedNodes = tree.selectedNodes
        if (selectedNodes.isEmpty()) {
            return false
        }

        // Rejects the ignored node itself and its direct children.
        if (selectedNodes.any { it == tree.ignoredNode || it.parent == tree.ignoredNode }) {
            return false
        }

        var changeLogNode: DefaultMutableTreeNode? = selectedNodes.first()
        while (changeLogNode != null && changeLogNode.userObject != null && changeLogNode.userObject !is ChangeLogModel) {
            changeLogNode = changeLogNode.parent as? DefaultMutableTreeNode
        }

        // Every node must be a change whose parent or grandparent is the changelog found from the
        // first selection, so mixing changes from two changelogs disables the action.
        return selectedNodes.all { node ->
            node.userObject is ChangeModel && (node.parent == changeLogNode || node.parent?.parent == changeLogNode)
        }
    }
}
