/*
 * Asks YCConnectionsManagementService to create a static access key for the event's project, then
 * calls SbbProjectViewPane.updateTree for that same project.
 */
package com.telsaria.ampsbb.yc.actions

import com.telsaria.ampintellij.yc.YCBundle.message
import com.telsaria.ampintellij.yc.YandexIcons
import com.telsaria.ampintellij.yc.connections.YCConnectionsManagementService
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class YCCreateAccessKeyAction : AnAction() {

    init {
        templatePresentation.text = message("accessKey.action.create")
        templatePresentation.icon = YandexIcons.key
    }

    override fun actionPerformed(e: AnActionEvent) {
        // If the event has no project, nothing is created and no tree update is requested.
        val project = e.project ?: return

        // The service comes from getInstance() with no project argument; the project is passed in
        // per call instead.
        YCConnectionsManagementService.getInstance().createStaticAccessKey(project)

        SbbProjectViewPane.updateTree(project)
    }

}
