package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.mcp.server.message.McpResourceBundle
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

/**
 * Drives the "apply WSL mirrored mode and restart" flow:
 *  1. asks the user via [WslMirroredModeDialog];
 *  2. writes `networkingMode=mirrored` into `%UserProfile%\.wslconfig` (idempotent — no-op if
 *     already set);
 *  3. optionally runs `wsl --shutdown` as a background process (only when the user asked for a
 *     restart — otherwise the user is told the change is pending);
 *  4. reports the outcome via a notification and the returned [Outcome].
 */
object WslMirroredModeRunner {

    private val LOG = Logger.getInstance(WslMirroredModeRunner::class.java)

    private const val NOTIFICATION_GROUP = "com.telsaria.ampintellij.common.notification"

    /** Outcome reported back to the caller. */
    enum class Outcome {
        /** `.wslconfig` was already set for mirrored mode — nothing to do. */
        AlreadyEnabled,

        /** `.wslconfig` was updated and `wsl --shutdown` was launched. */
        EnabledAndRestarted,

        /** `.wslconfig` was updated but the user did not ask for a restart — changes pending. */
        EnabledNeedsRestart,

        /** The user cancelled the dialog. */
        Skip,

        /** Writing `.wslconfig` failed — the reason is shown in an error dialog. */
        Failed,
    }

    /**
     * Shows [WslMirroredModeDialog] with the supplied [targets] preview and — after a successful
     * write of `networkingMode=mirrored` — optionally runs `wsl --shutdown`. The dialog itself
     * exposes the "Shutdown WSL now" checkbox so the caller does NOT need to pre-ask — the user
     * decides inline. Shows a "restart WSL later" notification when no shutdown was requested.
     */
    fun promptAndApply(
        project: Project?,
        targets: List<WslSkillsHelper.WslTarget>,
    ): Outcome {
        val dialog = WslMirroredModeDialog(project, targets.map { it.presentableName })
        if (!dialog.showAndGet()) {
            notify(project, "wsl.mirrored.notification.skipped", NotificationType.WARNING)
            return Outcome.Skip
        }
        val writeResult = WslMirroredModeHelper.enableMirroredMode()
        return when (writeResult) {
            is WslMirroredModeHelper.EnableResult.AlreadyEnabled -> Outcome.AlreadyEnabled
            is WslMirroredModeHelper.EnableResult.Failed -> {
                // Failure is reported with a blocking error dialog rather than a notification, so
                // the Failed outcome is returned only after the user dismisses it.
                Messages.showErrorDialog(
                    project,
                    McpResourceBundle.message("wsl.mirrored.error.write", writeResult.message),
                    McpResourceBundle.message("wsl.mirrored.dialog.title"),
                )
                Outcome.Failed
            }
            is WslMirroredModeHelper.EnableResult.Written -> {
                // The checkbox value is read only after a successful write; on AlreadyEnabled no
                // shutdown runs even if it was ticked, and no notification is posted.
                if (dialog.shutdownNow) {
                    runWslShutdownInBackground(project)
                    Outcome.EnabledAndRestarted
                } else {
                    notify(project, "wsl.mirrored.notification.enabled.needs.restart", NotificationType.INFORMATION)
                    Outcome.EnabledNeedsRestart
                }
            }
        }
    }

    private fun notify(project: Project?, key: String, type: NotificationType) {
        val notification = NotificationGroupManager.getInstance()
            .getNotificationGroup(NOTIFICATION_GROUP)
            .createNotification(
                McpResourceBundle.message("wsl.mirrored.dialog.title"),
                McpResourceBundle.message(key),
                type,
            )
        notification.notify(project)
    }

    /**
     * Launches `wsl.exe --shutdown` via [KillableProcessHandler], destroying the process tree
     * recursively if it is killed. A notification is posted on the EDT when the shutdown
     * completes so the user knows whether the restart is done.
     */
    private fun runWslShutdownInBackground(project: Project?) {
        runCatching {
            val commandLine = GeneralCommandLine("wsl.exe", "--shutdown")
                .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
            val handler = KillableProcessHandler(commandLine)
            // A kill of the handler then also ends any child processes started by wsl.exe.
            handler.shouldDestroyProcessRecursively = true
            handler.addProcessListener(object : ProcessListener {
                override fun processTerminated(event: ProcessEvent) {
                    // Any nonzero exit is treated as "restart still needed": the user gets the
                    // same pending-restart message as when no shutdown was requested, but as a
                    // warning.
                    val terminatesCleanly = event.exitCode == 0
                    if (!terminatesCleanly) {
                        LOG.warn("wsl --shutdown exited with ${event.exitCode}")
                    }
                    // processTerminated runs on the process reader thread, so the notification is
                    // posted through invokeLater on the EDT.
                    invokeLater {
                        notify(
                            project,
                            if (terminatesCleanly) "wsl.mirrored.notification.enabled.restarted"
                            else "wsl.mirrored.notification.enabled.needs.restart",
                            if (terminatesCleanly) NotificationType.INFORMATION else NotificationType.WARNING,
                        )
                    }
                }
            })
            // Starts the process and returns at once; promptAndApply reports EnabledAndRestarted
            // before the shutdown has actually finished.
            handler.startNotify()
        }.onFailure { e ->
            LOG.warn("Failed to start wsl --shutdown", e)
            // If wsl.exe cannot even be launched, the config was still written, so the user is
            // told a restart is pending rather than that the write failed.
            invokeLater {
                notify(project, "wsl.mirrored.notification.enabled.needs.restart", NotificationType.WARNING)
            }
        }
    }
}
