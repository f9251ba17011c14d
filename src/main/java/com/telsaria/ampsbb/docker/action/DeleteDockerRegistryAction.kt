/*
 * Offers a Delete action for a DockerRegistryNode: after a yes/no confirmation naming the
 * registry, it removes it from DockerRegistryService by config name and refreshes the project view
 * tree. update shows it only when the event's node is a DockerRegistryNode, and actionPerformed
 * checks that again before acting.
 */
package com.telsaria.ampsbb.docker.action

import com.telsaria.ampintellij.docker.registry.DockerRegistryService
import com.telsaria.ampintellij.docker.structurepanel.DockerRegistryNode
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.MessageDialogBuilder

class DeleteDockerRegistryAction : AnAction() {

    init {
        templatePresentation.text = "Delete..."
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // The safe cast yields null for any other node type.
        fun getDockerRegistryNode() = e.node() as? DockerRegistryNode

        // Without a registry node, no dialog is shown.
        val node = getDockerRegistryNode() ?: return

        // The name is wrapped in bold HTML, and ask blocks until the user answers, returning true
        // only for yes.
        val result = MessageDialogBuilder.yesNo(
            "Delete",
            "Delete Docker Registry Connection <b>${node.config.name}</b>?"
        )
            .ask(project)
        if (result) {
            // Removal is keyed by the same config name the dialog displayed.
            DockerRegistryService.getInstance().deleteRegistry(node.config.name)

            // Answering no skips both the deletion and this refresh.
            SbbProjectViewPane.updateTree(project)
        }
    }

    override fun update(e: AnActionEvent) {
        // This tests the node type directly, unlike the Edit action's isNodeContextMenu check.
        e.presentation.isEnabledAndVisible = e.node() is DockerRegistryNode
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
