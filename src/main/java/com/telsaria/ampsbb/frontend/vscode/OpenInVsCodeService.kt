/*
 * Runs the open-in-VS-Code task for a file in a project-scoped coroutine on the IO dispatcher and
 * turns a failed command into a warning notification. Callers get the launched Job back, so they
 * can wait on it or cancel it.
 */
package com.telsaria.ampsbb.frontend.vscode

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.intellij.notification.BrowseNotificationAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
internal class OpenInVsCodeService(private val project: Project, private val cs: CoroutineScope) {

    /**
     * Returns at once while the work runs in the service's scope. Only CommandRunException becomes
     * a notification; any other exception is not caught here.
     */
    fun openFileInVsCode(vf: VirtualFile, caretLocation: CaretLocation?): Job {
        return cs.launch(Dispatchers.IO) {
            try {
                val task = OpenInVSCodeTask(vf, caretLocation)
                task.start()
            } catch (e: OpenInVSCodeTask.CommandRunException) {
                createOpenVsCodeErrorNotification(e).notify(project)
            }
        }
    }

    /**
     * Builds the notification but does not show it. The message uses the bundle's unknown-error
     * text when the exception has no message, and a browse action points to the VS Code
     * command-line setup page.
     */
    private fun createOpenVsCodeErrorNotification(exception: Throwable): Notification {
        return HNotificationManager.getCommonNotificationGroup()
            .createNotification(
                SpringFrontendMessageBundle.message("open.vs.code.error.description", exception.message ?: SpringFrontendMessageBundle.message("unknown.error")),
                NotificationType.WARNING
            )
            .addAction(
                BrowseNotificationAction(
                    SpringFrontendMessageBundle.message("vs.code.configure.path.variable"),
                    "https://code.visualstudio.com/docs/editor/command-line#_launching-from-command-line"
                )
            )
            .setTitle(SpringFrontendMessageBundle.message("cant.open.vs.code"))
    }

    companion object {
        /**
         * Each project has its own instance, bound to that project.
         */
        fun getInstance(project: Project): OpenInVsCodeService = project.service()
    }

}
