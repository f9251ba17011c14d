/*
 * Deletes the static access key held by the selected YCAccessKeyNode once the user confirms in a
 * yes/no dialog, then calls SbbProjectViewPane.updateTree. update shows the action only when the
 * selected node is a YCAccessKeyNode, and that check runs on a background thread.
 */
package com.telsaria.ampsbb.yc.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampintellij.yc.YCBundle.message
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.structure.YCAccessKeyNode
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.MessageDialogBuilder

class YCDeleteAccessKeyAction : AnAction() {

    init {
        templatePresentation.text = message("accessKey.action.delete")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // Returns without a dialog when there is no node or it is of another type; the same node
        // value is later shown in the prompt and passed to the delete call.
        val accessKeyNode = e.node() as? YCAccessKeyNode ?: return

        val result = MessageDialogBuilder.yesNo(
                message("accessKey.action.delete.title"),
                message("accessKey.action.delete.confirmation", accessKeyNode.value)
        ).ask(project)

        // ask returns true only for Yes; on No or a closed dialog nothing is deleted and no tree
        // update is requested.
        if (result) {
            YCConnectionsManagementService.getInstance().deleteStaticAccessKey(accessKeyNode.value)

            SbbProjectViewPane.updateTree(project)
        }
    }

    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(e.node() is YCAccessKeyNode)
    }

    /**
     * BGT runs update off the UI thread, so update must only read event data, as it does here.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
