/*
 * Action that stops a running Compose service container and is enabled and visible only while such
 * a container exists. update() and actionPerformed() use the same lookup, so the action stops the
 * container whose presence made it visible.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose.service

import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

class ComposeServiceStopAction : BaseComposeServiceLifecycleAction() {
    /**
     * The icon and text never change, so they are set once on the template instead of in each
     * update().
     */
    init {
        templatePresentation.icon = AllIcons.Actions.Suspend
        templatePresentation.text = DockerSpringBundle.message("structure.actions.service.stop")
    }

    override suspend fun actionPerformed(runtimes: List<ComposeServiceRuntime>, e: AnActionEvent) {
        // The stop is only started here and its result is not awaited.
        getRunningContainer(runtimes)?.stopContainerAsync()
    }

    override fun update(runtimes: List<ComposeServiceRuntime>, e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(getRunningContainer(runtimes) != null)
    }

    /**
     * Returns the first container of the first running runtime, so one invocation stops at most
     * one container even when several are running.
     */
    private fun getRunningContainer(serviceRuntimes: List<ComposeServiceRuntime>) : DockerApplicationRuntime? {
        return serviceRuntimes.filter { DockerLocalServerRuntimesService.isRunningService(it) }
            .flatMap { it.containers }
            .firstOrNull()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
