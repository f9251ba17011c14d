/*
 * Action group for compose files, enabled and visible only when isNodeContextMenu accepts the
 * event for DockerComposeFileNode; super.update runs first but its result is replaced.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampintellij.docker.structurepanel.DockerComposeFileNode
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class DockerComposeFileActionGroup : DefaultActionGroup() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabledAndVisible = isNodeContextMenu(e, DockerComposeFileNode::class)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
