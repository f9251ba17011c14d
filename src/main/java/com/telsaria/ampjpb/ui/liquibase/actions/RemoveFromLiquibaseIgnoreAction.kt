/*
 * Moves ignored changes back into a change set chosen in SelectChangeSetDialog and drops them from
 * the project's excluded list; nothing happens when the dialog is cancelled.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.SelectChangeSetDialog
import javax.swing.tree.DefaultMutableTreeNode

class RemoveFromLiquibaseIgnoreAction : AbstractRemoveFromIgnoreAction(LiquibaseResourceBundle.message("remove.from.ignore")) {

    override fun removeFromIgnore(tree: ChangeLogTree, changeNodes: List<DefaultMutableTreeNode>) {
        val changeSetDialog = SelectChangeSetDialog(tree.project, tree)
        if (!changeSetDialog.showAndGet()) return
        // A new change log goes before the current last root child: with three root children
        // newIdx is 2, so the new node takes position 2 and the old last child moves to 3.
        val newIdx = tree.rootNode.childCount - 1
        val changeLogNode = changeSetDialog.getChangeLogNode() ?: DefaultMutableTreeNode(
            tree.builder.createChangeLogModel(
                newIdx
            )
        ).also {
            tree.myTreeModel.insertNodeInto(it, tree.rootNode, newIdx)
        }
        // Without a chosen change set, a new one is appended as the last child of the change log
        // node.
        val changeSetNode = changeSetDialog.changeSetNode ?: DefaultMutableTreeNode(tree.builder.newChangeSetModel()).also {
            tree.myTreeModel.insertNodeInto(it, changeLogNode, changeLogNode.childCount)
        }
        // Each node is detached and then appended, keeping the given order; only ChangeModel nodes
        // with an XML tag update the excluded config.
        changeNodes.forEach { changeNode ->
            tree.myTreeModel.removeNodeFromParent(changeNode)
            tree.myTreeModel.insertNodeInto(changeNode, changeSetNode, changeSetNode.childCount)
            ((changeNode.userObject as? ChangeModel)?.xmlTag)?.let {
                LiquibaseChangesConfig.getInstance(tree.project).removeFromExcluded(it)
            }
        }
    }

}
