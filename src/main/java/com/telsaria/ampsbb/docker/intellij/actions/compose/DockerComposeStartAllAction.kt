/*
 * Starts all services of each Compose runtime supplied by the lifecycle base class. The action is
 * offered only while some runtime still has a service that is not running.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose

import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.docker.runtimes.ComposeApplicationRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

@Suppress("UnstableApiUsage")
class DockerComposeStartAllAction : BaseDockerComposeLifecycleAction() {

    init {
        templatePresentation.apply {
            icon = AllIcons.Actions.RunAll
            text = DockerSpringBundle.message("structure.actions.compose.startAll")
        }
    }

    override suspend fun actionPerformed(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) =
        runtimes.forEach { it.startAllServices() }

    override fun update(runtimes: List<ComposeApplicationRuntime>, e: AnActionEvent) {
        // With an empty runtime list any() is false, so the action is hidden. It is also hidden
        // once every runtime reports all its services running.
        e.presentation.isEnabledAndVisible = runtimes.any { !it.isAllServicesRunning }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
