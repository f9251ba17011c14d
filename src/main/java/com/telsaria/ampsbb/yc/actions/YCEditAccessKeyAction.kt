/*
 * Hands the selected YCAccessKeyNode's value and the event's project to
 * YCConnectionsManagementService.editStaticAccessKey, then calls SbbProjectViewPane.updateTree for
 * that project.
 */
package com.telsaria.ampsbb.yc.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampintellij.yc.YCBundle.message
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampintellij.yc.structure.YCAccessKeyNode
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class YCEditAccessKeyAction : AnAction() {

    init {
        templatePresentation.text = message("accessKey.action.edit")
        templatePresentation.icon = AllIcons.Actions.Edit
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // There is no update override, so this action is not hidden on other nodes; this
        // cast-and-return makes invoking it there do nothing.
        val accessKeyNode = e.node() as? YCAccessKeyNode ?: return

        YCConnectionsManagementService.getInstance().editStaticAccessKey(project, accessKeyNode.value)

        // Called right after editStaticAccessKey returns, with no check of what the edit did.
        SbbProjectViewPane.updateTree(project)
    }

}
