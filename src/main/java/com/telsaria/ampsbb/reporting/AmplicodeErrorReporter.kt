/*
 * Hooks into the IDE's error-report flow and decides, for each batch of logged events, whether to
 * send it. It first catches two known cases. Slow-operation assertion errors on EAP or internal
 * builds are never sent, and the user can turn that assertion off in the registry. Class-loading
 * failures that mention the Docker plugin get an offer to restart the IDE instead. Everything else
 * is sent from a background task, one event per throwable, after which a thank-you notification
 * appears on the UI thread and the consumer is told a new issue was filed.
 */
package com.telsaria.ampsbb.reporting

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.reporting.AmplicodeErrorReporterUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ide.DataManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.diagnostic.ErrorReportSubmitter
import com.intellij.openapi.diagnostic.IdeaLoggingEvent
import com.intellij.openapi.diagnostic.SubmittedReportInfo
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.util.Consumer
import com.intellij.util.ExceptionUtil
import io.sentry.SentryLevel
import java.awt.Component

class AmplicodeErrorReporter: ErrorReportSubmitter() {

    override fun getReportActionText() = MainResourceBundle.message("report.to.telsaria")

    override fun submit(events: Array<IdeaLoggingEvent>, additionalInfo: String?, parentComponent: Component, consumer: Consumer<in SubmittedReportInfo>): Boolean {
        val context: DataContext = DataManager.getInstance().getDataContext(parentComponent)
        val project: Project? = CommonDataKeys.PROJECT.getData(context)

        // This path returns true without sending anything and never calls the consumer, whichever
        // button the user picks.
        if (isSlowOperationError(events)) {
            if (showSlowOperationErrorDialog(project) == Messages.OK) {
                updateRegistryProperty(project)
            }
            return true
        }

        if (isDockerPluginLoadingError(events)) {
            val result = showPotentialDockerPluginLoadingErrorDialog(project)
            // Picking "Send Error Report" (index 1) or closing the dialog gives a result other
            // than OK, so control falls through to the normal sending path below.
            if (result == Messages.OK) {
                val application = ApplicationManager.getApplication()
                // Uses the ApplicationEx overload when the application supports it, otherwise the
                // plain restart.
                if (application is ApplicationEx) {
                    application.restart(true)
                } else {
                    application.restart()
                }
                return true
            }
        }
        // Reads the inherited descriptor into a local so the background task captures that value.
        val pluginDescriptor = pluginDescriptor

        object : Task.Backgroundable(project, "Sending error report") {
            override fun run(indicator: ProgressIndicator) {
                val throwables = events.map { it.throwable }
                for (throwable in throwables) {
                    // Each throwable becomes its own ERROR-level event, and a non-empty user
                    // message is attached as an extra to every one of them, so two events repeat
                    // the same text twice.
                    AmplicodeErrorReporterUtils.sendEvent(pluginDescriptor) { sentryEvent ->
                        sentryEvent.level = SentryLevel.ERROR
                        sentryEvent.throwable = throwable
                        if (!additionalInfo.isNullOrEmpty()) {
                            sentryEvent.setExtra("User details message", additionalInfo)
                        }
                    }
                }
                // Runs only after all sends have returned, and moves the notification and consumer
                // callback back to the UI thread.
                ApplicationManager.getApplication().invokeLater {
                    val message = MainResourceBundle.message("thank.you.for.submitting.your.report")
                    if (project == null) {
                        HNotificationManager.showNotification_(message, NotificationType.INFORMATION)
                    } else {
                        HNotificationManager.getInstance(project).showNotification(message)
                    }
                    consumer.consume(SubmittedReportInfo(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE))
                }
            }
        }.queue()

        return true
    }

    override fun getPrivacyNoticeText(): String = SpringBundle.message("error.reporter.privacy.notice.text")

    private fun isSlowOperationError(events: Array<IdeaLoggingEvent>): Boolean {
        // Both conditions must hold, so on a release build that is neither EAP nor internal this
        // is false whatever the message says.
        return ApplicationManager.getApplication().let { it.isEAP || it.isInternal } && anyMatchException(events) { exception ->
            exception.message?.let { message ->
                message.contains("Slow operations are prohibited on EDT") || message.contains("See SlowOperations.assertSlowOperationsAreAllowed")
            } ?: false
        }
    }

    // Tests both each logged exception and its root cause
    private fun anyMatchException(events: Array<IdeaLoggingEvent>, predicate: (Throwable) -> Boolean): Boolean {
        // An event with a null throwable adds nothing. A throwable that is its own root cause is
        // listed once. For example, a RuntimeException caused by a ClassNotFoundException yields
        // two entries, so a match still works when the real failure is wrapped.
        return events
            .flatMap { ideaLoggingEvent ->
                ideaLoggingEvent.throwable?.let { throwable ->
                    val rootCause = ExceptionUtil.getRootCause(throwable)
                    if (throwable === rootCause) listOf(throwable) else listOf(throwable, rootCause)
                } ?: listOf()
            }.any(predicate)
    }

    private fun showSlowOperationErrorDialog(project: Project?): Int {
        val message = "<html>Slow Operations Error is a known issue for EAP versions of IntelliJ IDEA, therefore we do not allow reporting it.<br><br>Click the <b>Disable SOE</b> button below if you don't want to see it again."
        // The first button, "Disable SOE", sits at index 0, which is the default and equals
        // Messages.OK, the value submit checks for.
        return Messages.showDialog(
            project,
            message,
            "Slow Operations Error Report",
            arrayOf("Disable SOE", "Cancel"),
            0,
            Messages.getInformationIcon())
    }

    private fun updateRegistryProperty(project: Project?) {
        val registryManager = RegistryManager.getInstance()
        val registryProperty: RegistryValue = registryManager.get(REGISTRY_KEY)
        // Setting the value to false switches off the slow-operations assertion that produced
        // these errors.
        registryProperty.setValue(false)

        // Without a project there is no notification, so the change happens silently.
        if (project != null) {
            HNotificationManager.getInstance(project).showNotification("Registry property 'ide.slow.operations.assertion' updated.")
        }
    }

    private fun isDockerPluginLoadingError(events: Array<IdeaLoggingEvent>): Boolean {
        // A ClassNotFoundException matches on the dotted package name, and a NoClassDefFoundError
        // matches on the slash-separated form. Other exception types, and any exception with a
        // null message, never match.
        return anyMatchException(events) { exception ->
            exception.message?.let { message ->
                message.takeIf { exception is ClassNotFoundException && message.contains("com.intellij.docker") } != null
                        || exception is NoClassDefFoundError && message.contains("com/intellij/docker")
            } ?: false
        }
    }

    private fun showPotentialDockerPluginLoadingErrorDialog(project: Project?): Int {
        val message = "<html>Most probably, this exception is caused by incorrect plugin load. If you have just enabled or updated the Docker plugin, then this is a well known problem that already has been reported to the JetBrains team.<br><br>" +
                "<b>Highly likely this problem will be gone since you restart the IDE.</b><br><br>" +
                "Please, report this error only if it occurred without recent plugin update."
        // Only "Restart IDEA" at index 0 returns Messages.OK, so only that button triggers the
        // restart in submit.
        return Messages.showDialog(
            project,
            message,
            "Plugin Update Error",
            arrayOf("Restart IDEA", "Send Error Report"),
            0,
            Messages.getQuestionIcon())
    }

    companion object {
        /**
         * Named key for the registry flag that updateRegistryProperty turns off.
         */
        const val REGISTRY_KEY = "ide.slow.operations.assertion"
    }
}
