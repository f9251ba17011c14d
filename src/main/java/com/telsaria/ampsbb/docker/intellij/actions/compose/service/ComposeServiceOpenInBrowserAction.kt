/*
 * Offers to open a running Compose service in the browser. update runs on a background thread and
 * finds the service's first running container. It asks the runtimes service for a browse port and
 * protocol, builds a localhost URL from them and stores that URL in the event's data context under
 * a private key. The action is shown only when a URL was built. actionPerformed reads the URL back
 * from the same data context, so it relies on update having stored it first.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose.service

import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.telsaria.ampintellij.docker.structurepanel.DockerComposeServiceNode
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.util.Key

class ComposeServiceOpenInBrowserAction : AnAction() {

    companion object {
        /**
         * Private key that links update, which writes the URL, to actionPerformed, which reads it.
         */
        private val BROWSE_URL_KEY = Key.create<String>("com.telsaria.ampsbb.docker.browseUrl")
    }

    init {
        with(templatePresentation) {
            icon = AllIcons.General.Web
            text = DockerSpringBundle.message("structure.actions.service.browser")
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // No stored URL means nothing is opened.
        val browseUrl = DataManager.getInstance().loadFromDataContext(e.dataContext, BROWSE_URL_KEY) ?: return

        BrowserUtil.browse(browseUrl)
    }

    override fun update(e: AnActionEvent) {
        val node = e.node() as? DockerComposeServiceNode
        if (node != null) {
            val dockerService = DockerLocalServerRuntimesService.getInstance(node.project)

            val composePsiFile = node.composePsiFile
            val serviceName = node.serviceName

            // Only the first running container is used, even when the service has several.
            val runtime = dockerService.getComposeServiceFirstRunningContainer(composePsiFile, serviceName)
            // The port lookup happens only when a container is running; the service PSI argument
            // is null if the file is not a Compose file or the service is not found in it.
            val portToOpen = runtime?.let {
                dockerService.getComposeServiceBrowsePort(it, serviceName, composePsiFile.asComposeFile()?.findServicePsi(serviceName))
            }
            val browseUrl = portToOpen?.let { (port, proto) -> "$proto://localhost:$port" }

            // The computed URL is kept in the data context for actionPerformed
            DataManager.getInstance().saveInDataContext(e.dataContext, BROWSE_URL_KEY, browseUrl)
            // The action is hidden when any step yields null: no node, no running container or no
            // browse port.
            e.presentation.isEnabledAndVisible = browseUrl != null
        } else {
            e.presentation.isEnabledAndVisible = false
        }
    }

    /**
     * update does container and PSI lookups, so it is run on the background update thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
