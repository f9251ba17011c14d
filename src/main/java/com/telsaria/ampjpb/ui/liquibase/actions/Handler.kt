/*
 * Moves the selected change sets and changes of a change log tree into another change log node,
 * which is picked in a dialog or newly created. run first gets the target from chooseChangeLogNode
 * and stops if that returns null. It then gathers the change set nodes to move and appends them to
 * the target. All tree edits go through tree.myTreeModel.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.ui.liquibase.SelectChangeLogDialog
import com.telsaria.ampjpb.ui.liquibase.getChildrenNodeByUserObjectType
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

internal class Handler(val tree: ChangeLogTree) {
  fun run() {
    val selectedNodes = tree.selectedNodes
    if (selectedNodes.isEmpty()) {
      return
    }

    // A null target means the dialog was cancelled, and returning here leaves the tree untouched.
    val chooseChangeLogNode = chooseChangeLogNode(selectedNodes) ?: return

    // Holds the ids of change sets already handled, starting with the selected ones, so each
    // source change set is split or moved at most once.
    val existsChangeSetIds = mutableSetOf<String>()
    val changeSetNodes = selectedNodes.filter { it.userObject is ChangeSetModel }.toMutableList()
    changeSetNodes.forEach { existsChangeSetIds.add((it.userObject as ChangeSetModel).id) }
    // Only nodes moved whole are detached later, because new change sets are not yet in the tree.
    val toRemoveNodes = changeSetNodes.toMutableList()

    val newChangeSetNodes = mutableMapOf<String, DefaultMutableTreeNode>()

    for (node in selectedNodes) {
      val userObject = node.userObject

      if (userObject !is ChangeModel) {
        continue
      }

      val parentNode = node.parent as? DefaultMutableTreeNode ?: continue
      val changeSetModel = parentNode.userObject as? ChangeSetModel ?: continue

      // Checked against the current children, so changes already moved out earlier in this loop no
      // longer count.
      val hasOtherChildren = tree.getChildren(parentNode).any { it !in selectedNodes }

      val changeSetId = changeSetModel.id
      // For an id already seen, either the parent change set is itself selected and moves whole,
      // with no entry in newChangeSetNodes, or a split change set already exists and this change
      // joins it.
      if (!existsChangeSetIds.add(changeSetId)) {
        if (hasOtherChildren) {
          val changeSetNode = newChangeSetNodes[changeSetId]
          if (changeSetNode != null) {
            tree.myTreeModel.removeNodeFromParent(node)
            changeSetNode.add(node)
          }
        }
        continue
      }

      // Example: in a change set with changes A, B and C, selecting A and B gives a new change set
      // holding A and B that copies the author, while C stays behind.
      if (hasOtherChildren) {
        val newChangeSetModel = tree.builder.newChangeSetModel()
        newChangeSetModel.author = changeSetModel.author
        val newChangeSetNode = DefaultMutableTreeNode(newChangeSetModel)

        tree.myTreeModel.removeNodeFromParent(node)
        newChangeSetNode.add(node)
        changeSetNodes.add(newChangeSetNode)
        newChangeSetNodes[changeSetId] = newChangeSetNode
      } else {
        changeSetNodes.add(parentNode)
        toRemoveNodes.add(parentNode)
      }
    }

    // The parent check skips nodes already detached, since removeNodeFromParent rejects a node
    // without a parent.
    toRemoveNodes.filter { it.parent != null }.forEach { tree.myTreeModel.removeNodeFromParent(it) }

    // Nodes are appended in list order: selected change sets first, then moved or new ones in
    // selection order.
    changeSetNodes.forEach { tree.myTreeModel.insertNodeInto(it, chooseChangeLogNode, chooseChangeLogNode.childCount) }
    tree.expandPath(TreePath(chooseChangeLogNode.path))
    TreeUtil.selectInTree(chooseChangeLogNode, true, tree)
  }

  private fun chooseChangeLogNode(nodes: Collection<DefaultMutableTreeNode>): DefaultMutableTreeNode? {
    val allChangeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)

    // With zero or one change log under the root, a new change log is always created as the
    // target.
    val changeLogNode = if (allChangeLogNodes.size > 1) {
      val changeSetDialog = object : SelectChangeLogDialog(tree.project, tree) {
        // Offers every change log except the one that holds the first selected node. That change
        // log is found by walking up the ancestors until a ChangeLogModel or a null user object.
        override fun getChangeLogNodes(): Collection<DefaultMutableTreeNode> {
          val firstNode = nodes.firstOrNull()
          var changeLogNode: DefaultMutableTreeNode? = firstNode
          while (changeLogNode != null) {
            val userObject = changeLogNode.userObject
            if (userObject == null || userObject is ChangeLogModel) {
              break
            }

            changeLogNode = changeLogNode.parent as? DefaultMutableTreeNode
          }

          return allChangeLogNodes.filter { it != changeLogNode }
        }
      }
      if (!changeSetDialog.showAndGet()) {
        return null
      }

      // If the dialog is confirmed without a choice, a new change log is created instead.
      changeSetDialog.getChangeLogNode() ?: createAndAddChangeLogNode()
    } else {
      createAndAddChangeLogNode()
    }
    return changeLogNode
  }

  private fun createAndAddChangeLogNode(): DefaultMutableTreeNode {
    // Example: with 3 root children the new node goes in at index 2, and the former last child
    // moves to index 3. The same index is passed to createChangeLogModel.
    val newIdx = tree.rootNode.childCount - 1
    val changeLogNode = DefaultMutableTreeNode(tree.builder.createChangeLogModel(newIdx))
    tree.myTreeModel.insertNodeInto(changeLogNode, tree.rootNode, newIdx)
    return changeLogNode
  }
}
