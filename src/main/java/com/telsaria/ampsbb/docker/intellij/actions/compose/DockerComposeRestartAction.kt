/*
 * Restarts the running services of each Compose runtime supplied by the lifecycle base class. The
 * action is shown only while at least one of those runtimes has a service running.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

@Suppress("UnstableApiUsage")
class DockerComposeRestartAction : BaseDockerComposeLifecycleAction() {

    init {
        templatePresentation.apply {
            icon = AllIcons.Actions.Restart
            text = DockerSpringBundle.message("structure.actions.service.restart")
        }
    }

    /**
     * Runtimes are restarted one after another in list order, so an empty list does nothing.
     */
    override suspend fun actionPerformed(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) =
        runtimes.forEach { it.restartAllRunningServices() }

    override fun update(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = runtimes.any { it.isAnyServiceRunning }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
