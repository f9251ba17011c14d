/*
 * Implements remove-from-ignore by moving the given change nodes into the first changelog under
 * the tree root. It also drops each change's xmlTag from the project's LiquibaseChangesConfig
 * exclusions. When the root has no changelog child, nothing is moved and the config is left
 * unchanged.
 */
package com.telsaria.ampjpb.flyway.ui.action

import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.actions.AbstractRemoveFromIgnoreAction
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import javax.swing.tree.DefaultMutableTreeNode

class RemoveFromDdlIgnoreAction : AbstractRemoveFromIgnoreAction(LiquibaseResourceBundle.message("remove.from.ignore")) {

    override fun removeFromIgnore(tree: ChangeLogTree, changeNodes: List<DefaultMutableTreeNode>) {
        val changeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
        if (changeLogNodes.isEmpty()) {
            return
        }

        val changeLogNode = changeLogNodes.first()
        changeNodes.forEach { node ->
            tree.myTreeModel.removeNodeFromParent(node)
            // Nodes are appended in list order; a node without a ChangeModel or tag is still
            // moved, but the config is not touched.
            tree.myTreeModel.insertNodeInto(node, changeLogNode, changeLogNode.childCount)
            (node.userObject as? ChangeModel)?.xmlTag?.let {
                LiquibaseChangesConfig.getInstance(tree.project).removeFromExcluded(it)
            }
        }
    }
}
