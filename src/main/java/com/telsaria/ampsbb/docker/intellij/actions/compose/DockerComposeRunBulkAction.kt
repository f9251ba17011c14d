/*
 * Lets several selected Compose file and service nodes be run at once by passing the event on to
 * the context action of the executor registered as "Run". The action id and the action are looked
 * up once, when this action object is created, and the same ones are reused on every invocation.
 * update only decides visibility from the current selection.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampintellij.docker.structurepanel.DockerComposeFileNode
import com.telsaria.ampintellij.docker.structurepanel.DockerComposeServiceNode
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.execution.ExecutorRegistry
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.pom.Navigatable

/**
 * Action delegating to the default 'Run' action, but enabled when multiple elements,
 * e.g. [DockerComposeFileNode] and [DockerComposeServiceNode] are selected.
 */
class DockerComposeRunBulkAction : AnAction() {

    private val runActionId = ExecutorRegistry.getInstance().getExecutorById("Run")?.contextActionId
    /**
     * Stays null if no "Run" executor exists or it has no context action id; actionPerformed then
     * does nothing.
     */
    private val runAction = runActionId?.let { ActionManager.getInstance()?.getAction(runActionId) }

    init {
        templatePresentation.apply {
            icon = AllIcons.RunConfigurations.TestState.Run
            text = DockerSpringBundle.message("structure.actions.service.startSelected")
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        runAction?.actionPerformed(e)
    }

    override fun update(e: AnActionEvent) {
        val selectedNodes: Array<Navigatable> = e.getData(CommonDataKeys.NAVIGATABLE_ARRAY) ?: emptyArray()
        // A single selected node is left to the regular Run action. For example, two service nodes
        // enable this action, while a service node plus any other kind of navigatable hides it.
        e.presentation.isEnabledAndVisible = selectedNodes.size > 1 && selectedNodes.all {
            it is DockerComposeFileNode || it is DockerComposeServiceNode
        }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
