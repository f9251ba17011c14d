/*
 * Stops all services of each Compose runtime supplied by the lifecycle base class. The action is
 * shown only while at least one runtime has a running service, the same visibility rule the
 * restart action uses.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

@Suppress("UnstableApiUsage")
class DockerComposeStopAction : BaseDockerComposeLifecycleAction() {

    init {
        templatePresentation.apply {
            icon = AllIcons.Actions.Suspend
            text = DockerSpringBundle.message("structure.actions.service.stop")
        }
    }

    /**
     * Runtimes are stopped in list order, and nothing happens for an empty list.
     */
    override suspend fun actionPerformed(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) =
        runtimes.forEach { it.stopAllServices() }

    override fun update(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = runtimes.any { it.isAnyServiceRunning }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
