/*
 * Action group for the structure panel that shows and enables its child actions only when the
 * event's node is a DockerComposeServiceNode.
 */
package com.telsaria.ampintellij.docker.structurepanel.actions

import com.telsaria.ampintellij.docker.structurepanel.DockerComposeServiceNode
import com.telsaria.ampintellij.ui.structure.node
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class ComposeServiceActionGroup : DefaultActionGroup() {

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabledAndVisible = e.node() is DockerComposeServiceNode
    }

    /**
     * Update runs on a background thread, so update must not rely on state that is only readable
     * on the UI thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
