/*
 * Action that either starts the given Compose service runtimes directly or hands the event to the
 * IDE's default Run context action. update() sets a start or restart icon and text and records
 * which path to take in a field. actionPerformed() only reads that field, so it relies on update()
 * having run for the same runtimes first.
 */
package com.telsaria.ampsbb.docker.intellij.actions.compose.service

import com.telsaria.ampintellij.docker.intellij.intellij.DockerLocalServerRuntimesService
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.docker.runtimes.ComposeServiceRuntime
import com.intellij.execution.ExecutorRegistry
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class ComposeServiceStartAction : BaseComposeServiceLifecycleAction() {

    /**
     * Null when the default Run executor is not registered or has no context action; runAction is
     * then null too, and the run-configuration path does nothing.
     */
    private val runActionId = ExecutorRegistry.getInstance().getExecutorById(DefaultRunExecutor.EXECUTOR_ID)?.contextActionId
    private val runAction: AnAction? = runActionId?.let { ActionManager.getInstance()?.getAction(it) }

    // Set in update(): with no runtimes or a running one, the run configuration is used instead of starting services
    private var useRunConfiguration: Boolean = true

    override suspend fun actionPerformed(runtimes: List<ComposeServiceRuntime>, e: AnActionEvent) {

        if (useRunConfiguration) {
            runAction?.actionPerformed(e)
        } else {
            runtimes.forEach { it.startService() }
        }
    }

    override fun update(runtimes: List<ComposeServiceRuntime>, e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(true)

        // For example, two stopped runtimes give false, so the action shows Start and later calls
        // startService() on each one; if any runtime is running, it shows Restart.
        val hasRunningRuntimes = runtimes.any { DockerLocalServerRuntimesService.isRunningService(it) }
        if (!hasRunningRuntimes) {
            e.presentation.icon = AllIcons.RunConfigurations.TestState.Run
            e.presentation.text = DockerSpringBundle.message("structure.actions.service.start")
        } else {
            e.presentation.icon = AllIcons.Actions.Restart
            e.presentation.text = DockerSpringBundle.message("structure.actions.service.restart")
        }

        useRunConfiguration = runtimes.isEmpty() || hasRunningRuntimes
    }

    /**
     * BGT runs update() off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
