/*
 * Implements remove-from-ignore by asking, through SelectChangeLogDialog, which changelog should
 * receive the given change nodes. Cancelling the dialog changes nothing. Each node is then
 * detached, appended to the chosen changelog and removed from the project's LiquibaseChangesConfig
 * exclusions by its xmlTag.
 */
package com.telsaria.ampjpb.flyway.ui.action

import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.SelectChangeLogDialog
import com.telsaria.ampjpb.ui.liquibase.actions.AbstractRemoveFromIgnoreAction
import javax.swing.tree.DefaultMutableTreeNode

class RemoveFromFlywayIgnoreAction : AbstractRemoveFromIgnoreAction(LiquibaseResourceBundle.message("remove.from.ignore")) {

    override fun removeFromIgnore(tree: ChangeLogTree, changeNodes: List<DefaultMutableTreeNode>) {
        val changeSetDialog = SelectChangeLogDialog(tree.project, tree)
        if (!changeSetDialog.showAndGet()) {
            return
        }

        // This is the slot just before the root's last child; with 4 children the new changelog
        // would go in at index 3.
        val newIdx = tree.rootNode.childCount - 1
        // When the dialog returns no node, a new changelog node is built for newIdx and inserted
        // into the root before use.
        val changeLogNode = changeSetDialog.getChangeLogNode() ?: DefaultMutableTreeNode(tree.builder.createChangeLogModel(newIdx))
                .also {
                    tree.myTreeModel.insertNodeInto(it, tree.rootNode, newIdx)
                }

        changeNodes.forEach { node ->
            tree.myTreeModel.removeNodeFromParent(node)
            tree.myTreeModel.insertNodeInto(node, changeLogNode, changeLogNode.childCount)
            (node.userObject as? ChangeModel)?.xmlTag?.let {
                LiquibaseChangesConfig.getInstance(tree.project).removeFromExcluded(it)
            }
        }
    }
}
