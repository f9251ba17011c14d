/*
 * Deletes the connection held by the selected YCConnectionNode once the user confirms in a yes/no
 * dialog, then calls SbbProjectViewPane.updateTree. update shows the action only when the selected
 * node is a YCConnectionNode, and that check runs on a background thread.
 */
package com.telsaria.ampsbb.yc.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampintellij.yc.YCBundle.message
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.structure.YCConnectionNode
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.MessageDialogBuilder

class YCDeleteConnectionAction : AnAction() {

    init {
        templatePresentation.text = message("connections.action.delete")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // Returns without a dialog when there is no node or it is of another type; the same node
        // value is later shown in the prompt and passed to the delete call.
        val connectionNode = e.node() as? YCConnectionNode ?: return

        val result = MessageDialogBuilder.yesNo(
                message("connections.action.delete.title"),
                message("connections.action.delete.confirmation", connectionNode.value)
        ).ask(project)

        // ask returns true only for Yes; on No or a closed dialog nothing is deleted and no tree
        // update is requested.
        if (result) {
            YCConnectionsManagementService.getInstance().deleteConnection(connectionNode.value)

            SbbProjectViewPane.updateTree(project)
        }
    }

    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(e.node() is YCConnectionNode)
    }

    /**
     * BGT runs update off the UI thread, so update must only read event data, as it does here.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
