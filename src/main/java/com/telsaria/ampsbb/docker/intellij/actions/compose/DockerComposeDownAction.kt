/*
 * Down lifecycle action that calls down on every runtime of the chosen compose file and is shown
 * only while that file has at least one runtime.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

class DockerComposeDownAction : BaseDockerComposeLifecycleAction() {

    init {
        templatePresentation.icon = AllIcons.Nodes.Undeploy
        templatePresentation.text = DockerSpringBundle.message("structure.actions.compose.down")
    }

    override suspend fun actionPerformed(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) {
        // Calls down on each runtime in list order, inside the EDT coroutine launched by the base
        // class.
        runtimes.forEach { it.down() }
    }

    override fun update(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = runtimes.isNotEmpty()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
