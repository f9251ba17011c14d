/*
 * Offers a menu action that asks DockerRegistryService to create a registry for the current
 * project. It then refreshes the SbbProjectViewPane tree so the new registry is listed, and update
 * limits where the action appears in the navigator.
 */
package com.telsaria.ampsbb.docker.action

import com.telsaria.ampintellij.docker.registry.DockerRegistryService
import com.telsaria.ampintellij.docker.structurepanel.DockerRegistrySection
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNavigatorContextMenu
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class CreateDockerRegistryAction : AnAction() {

    init {
        templatePresentation.icon = DockerIcons.General.docker
        templatePresentation.text = "Docker Registry"
    }

    override fun actionPerformed(e: AnActionEvent) {
        // No project means there is no tree to refresh and no target for the registry, so nothing
        // happens.
        val project = e.project ?: return

        DockerRegistryService.getInstance().createRegistry(project)

        // The refresh runs after createRegistry returns whatever it did, so the panel shows what
        // that call stored.
        SbbProjectViewPane.updateTree(project)
    }

    /**
     * This uses the same rule as the .dockerignore action, but inside the navigator context menu
     * it shows only on a DockerRegistrySection node.
     */
    override fun update(e: AnActionEvent) {
        // Outside the navigator context menu the action is always available
        e.presentation.isEnabledAndVisible = !(isNavigatorContextMenu(e) && !e.isGlobalActionPlace())
                || e.isNodeContextMenu(DockerRegistrySection::class)
    }

    /**
     * Update runs off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
