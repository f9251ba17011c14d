/*
 * Opens the log tab of a Compose service's running containers. update shows the action only when
 * at least one container is running. With exactly one running container, it makes the group itself
 * performable, and actionPerformed selects that container and opens its log tab. With two or more,
 * getChildren builds one child action per container, sorted by container name, and each child does
 * the same for its own container. Every method queries the running containers again, so the result
 * can change between update and the later calls.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose.service

import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.telsaria.ampintellij.docker.structurepanel.DockerComposeServiceNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.docker.DockerIcons
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.select
import com.intellij.docker.view.selectDetailsTab
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class ComposeServiceShowLogActionGroup : ActionGroup() {

    /**
     * Reached when update marked the group performable, meaning one container was running; does
     * nothing if no running container is found now.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val node = e.node() as? DockerComposeServiceNode ?: return

        val dockerService = DockerLocalServerRuntimesService.getInstance(node.project)
        val runtime = dockerService.getComposeServiceFirstRunningContainer(node.composePsiFile, node.serviceName)

        runtime?.let {
            // Selects the container first, then switches its details view to the tab whose title
            // is the localized log tab name.
            it.select()
            it.selectDetailsTab(DockerBundle.message("ContainerLogTab.title"))
        }
    }

    /**
     * Returns no children for a null event, a non-service node, or fewer than two running
     * containers.
     */
    override fun getChildren(e: AnActionEvent?): Array<out AnAction> {
        if (e == null) {
            return arrayOf()
        }

        val node = e.node() as? DockerComposeServiceNode ?: return arrayOf()

        val dockerService = DockerLocalServerRuntimesService.getInstance(node.project)
        // A single container is handled by performing the group itself
        val runtimes = dockerService.getComposeServiceRunningContainers(node.composePsiFile, node.serviceName)
            .takeIf { it.size > 1 } ?: return arrayOf()

        // Sorting by name gives a stable menu order; null names sort first.
        return runtimes
            .sortedBy { it.containerName }
            .map { runtime ->
                object : AnAction() {
                    init {
                        templatePresentation.apply {
                            icon = DockerIcons.SingleRunningContainer
                            // Surrounding slashes are trimmed, so "/app-web-1" is shown as
                            // "app-web-1".
                            text = runtime.containerName?.trim('/')
                        }
                    }

                    // Each child captures its own runtime from the map lambda, so it opens that
                    // container's log and not the first one.
                    override fun actionPerformed(e: AnActionEvent) {
                        runtime.select()
                        runtime.selectDetailsTab(DockerBundle.message("ContainerLogTab.title"))
                    }
                }
            }.toTypedArray()
    }

    override fun update(e: AnActionEvent) {
        val node = e.node() as? DockerComposeServiceNode
        if (node != null) {
            val dockerService = DockerLocalServerRuntimesService.getInstance(node.project)
            val runtimes = dockerService.getComposeServiceRunningContainers(node.composePsiFile, node.serviceName)
            // Example: zero running containers hide the action, one makes a click open its log
            // directly, and three show a submenu of three entries.
            e.presentation.isEnabledAndVisible = runtimes.isNotEmpty()
            e.presentation.isPerformGroup = runtimes.size == 1
        } else {
            e.presentation.isEnabledAndVisible = false
        }
    }

    /**
     * update queries the running containers, so it runs on the background update thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
