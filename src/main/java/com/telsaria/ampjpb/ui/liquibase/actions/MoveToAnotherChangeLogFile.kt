/*
 * Action that moves the selected tree nodes into another change log through Handler. update hides
 * it when the dialog generates into the selected editor. Otherwise it is enabled only when
 * isEnabledButton accepts the selection. actionPerformed takes the tree from the data context and
 * passes it to Handler.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeModel
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.ui.liquibase.setPresentationEnabled
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.tree.DefaultMutableTreeNode

class MoveToAnotherChangeLogFile : AnAction(LiquibaseResourceBundle.message("move.to.another.changelog"), null, JpaIcons.Liquibase.MoveToAnotherChangelog) {

  override fun actionPerformed(e: AnActionEvent) {
    // The !! throws if the data context holds no tree.
    val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!
    Handler(tree).run()
  }

  /**
   * update and isEnabledButton read Swing tree state, so they run on the event dispatch thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    if (ChangeLogPreviewDialog.GENERATE_TO_SELECTED_EDITOR_KEY.getData(e.dataContext) == true) {
      e.presentation.setEnabledAndVisible(false)
    } else {
      e.setPresentationEnabled(isEnabledButton(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)))
    }
  }

  private fun isEnabledButton(tree: ChangeLogTree?): Boolean {
    if (tree == null) {
      return false
    }
    val selectedNodes = tree.selectedNodes
    if (selectedNodes.isEmpty()) {
      return false
    }

    // The ignored node and its direct children never enable the action.
    if (selectedNodes.any { it == tree.ignoredNode || it.parent == tree.ignoredNode }) {
      return false
    }

    // Walks up from the first selected node to its change log. The result is null if no ancestor
    // is a change log, and a selected change log node finds itself.
    var changeLogNode: DefaultMutableTreeNode? = selectedNodes.first()
    while (changeLogNode != null) {
      val userObject = changeLogNode.userObject
      if (userObject == null || userObject is ChangeLogModel) {
        break
      }

      changeLogNode = changeLogNode.parent as? DefaultMutableTreeNode
    }

    // Each selected node must belong to that change log: change sets as its direct children and
    // changes as its grandchildren. Any other node, a change log included, disables the action.
    return selectedNodes.all {
      when (val userObject = it.userObject) {
        is ChangeSetModel -> it.parent == changeLogNode
        is ChangeModel -> it.parent?.parent == changeLogNode
        else -> false
      }
    }
  }
}
