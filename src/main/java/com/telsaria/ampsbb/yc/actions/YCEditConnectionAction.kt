/*
 * Hands the selected YCConnectionNode's value and the event's project to
 * YCConnectionsManagementService.editConnection, then calls SbbProjectViewPane.updateTree for that
 * project.
 */
package com.telsaria.ampsbb.yc.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampintellij.yc.YCBundle.message
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.structure.YCConnectionNode
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class YCEditConnectionAction : AnAction() {

    init {
        templatePresentation.text = message("connections.action.edit")
        templatePresentation.icon = AllIcons.Actions.Edit
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // There is no update override, so this action is not hidden on other nodes; this
        // cast-and-return makes invoking it there do nothing.
        val connectionNode = e.node() as? YCConnectionNode ?: return

        YCConnectionsManagementService.getInstance().editConnection(project, connectionNode.value)

        // Called right after editConnection returns, with no check of what the edit did.
        SbbProjectViewPane.updateTree(project)
    }

}
