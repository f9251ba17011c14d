/*
 * Offers an Edit action for a DockerRegistryNode: it passes the node's registry config to
 * DockerRegistryService.editRegistry for the current project, then refreshes the project view
 * tree. Visibility depends on isNodeContextMenu for DockerRegistryNode, and actionPerformed does
 * nothing when the event's node is of another type.
 */
package com.telsaria.ampsbb.docker.action

import com.telsaria.ampintellij.docker.registry.DockerRegistryService
import com.telsaria.ampintellij.docker.structurepanel.DockerRegistryNode
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class EditDockerRegistryAction : AnAction() {

    init {
        templatePresentation.text = "Edit..."
        templatePresentation.icon = AllIcons.Actions.Edit
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // The safe cast yields null for other node types.
        fun getDockerRegistryNode() = e.node() as? DockerRegistryNode

        // Both lets must yield a value, otherwise neither the edit nor the refresh runs.
        getDockerRegistryNode()?.let {
            it.config?.let { editedRegistry ->
                DockerRegistryService.getInstance().editRegistry(project, editedRegistry)

                // The refresh follows editRegistry so the tree shows the edited values.
                SbbProjectViewPane.updateTree(project)
            }
        }
    }

    override fun update(e: AnActionEvent) {
        // This uses isNodeContextMenu rather than the plain type test of the delete action.
        e.presentation.isEnabledAndVisible = e.isNodeContextMenu(DockerRegistryNode::class)
    }

    /**
     * Update runs on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
