/*
 * Deploy lifecycle action that ignores the compose runtimes and forwards the event to the context
 * action of the Run executor.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.execution.ExecutorRegistry
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.wm.ToolWindowId

class DockerComposeDeployAction : BaseDockerComposeLifecycleAction() {

    /**
     * Looked up once per action instance; if no Run executor or action is found, runAction stays
     * null and actionPerformed does nothing.
     */
    private val runActionId: String? = ExecutorRegistry.getInstance().getExecutorById(ToolWindowId.RUN)?.contextActionId
    private val runAction: AnAction? = runActionId?.let { ActionManager.getInstance()?.getAction(it) }

    init {
        templatePresentation.icon = AllIcons.Nodes.Deploy
        templatePresentation.text = DockerSpringBundle.message("structure.actions.compose.deploy")
    }

    override suspend fun actionPerformed(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) {
        runAction?.actionPerformed(e)
    }

    override fun update(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) {
        // Shown whenever the base class found a compose file, even when it has no runtimes.
        e.presentation.isEnabledAndVisible = true
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
