/*
 * Builds Sentry error reports for the plugin and sends them. sendExceptionEvent queues a
 * background task that calls sendEvent, which lets the caller fill the event and then adds
 * release, IDE build, machine id, environment, OS, runtime and memory details before capturing it.
 * After sending, the task either shows a thank-you notification on the UI thread or writes a log
 * line. The environment comes from the installed plugin's version, found through
 * findAmplicodePlugin. Two predicates match exception messages against regexes so that callers can
 * single out class-loading failures.
 */
package com.telsaria.ampjpb.reporting

import com.telsaria.ampintellij.licensing.um.UniqueComputerId
import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.diagnostic.PluginException
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.IdeaLogger
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ObjectUtils
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.SentryRuntime
import io.sentry.protocol.User
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

object AmplicodeErrorReporterUtils {

    const val BACKGROUND_TASK_TITTLE = "Sending error report"

    /**
     * Group 1 lazily captures the non-space class name up to " (classloader=PluginClassLoader".
     */
    private val CANNOT_CREATE_CLASS_PATTERN =
        Pattern.compile("Cannot create class ([\\S]+?) \\(classloader=PluginClassLoader")
    /**
     * For example, "class a.B cannot be cast to class a.B (" gives "a.B" for both groups; a
     * same-name cast failure happens when the class was loaded by two different class loaders.
     */
    private val CLASS_CAST_PATTERN = Pattern.compile("class ([\\S]+?) cannot be cast to class ([\\S]+?) \\(")
    val log = Logger.getInstance(this::class.java)

    /**
     * The filler runs first, so the fields set below overwrite any values it gave them; the event
     * is handed to Sentry on the calling thread.
     */
    fun sendEvent(pluginDescriptor: PluginDescriptor?, eventFiller:(SentryEvent) -> Unit) {
        val event = SentryEvent()
        eventFiller.invoke(event)
        event.apply {
            // A null descriptor leaves release unset.
            pluginDescriptor?.let { release = it.version }
            setTag("ide.build", ApplicationInfo.getInstance().build.asString())

            // SentryInitializer precomputes this id at startup.
            user = User().apply { id = getUniqueComputerId() }

            environment = getEnvironment()
            serverName = SystemInfo.getOsNameAndVersion()
            setExtra("ide.is_eap", ApplicationManager.getApplication().isEAP)
            setExtra("ide.is_internal", ApplicationManager.getApplication().isInternal)
            val sentryRuntime = SentryRuntime()
            val javaVendor = System.getProperty("java.vendor", "<unknown vendor>")
            val javaVersion = System.getProperty("java.version", "<unknown version>")
            sentryRuntime.name = javaVendor + " " + javaVersion
            contexts.setRuntime(sentryRuntime)

            // A null or empty last action id leaves this extra out.
            val lastActionId = IdeaLogger.ourLastActionId
            if (StringUtil.isNotEmpty(lastActionId)) {
                setExtra("Last action", lastActionId)
            }
            // For example, a max heap of 2147483648 bytes divided by 1048576 gives "2048M";
            // integer division drops partial megabytes.
            setExtra("Memory", "" + Runtime.getRuntime().maxMemory() / 1048576 + "M")
            setExtra(
                "IDEA Licence",
                ApplicationNamesInfo.getInstance().editionName ?: "Unknown Licence"
            )
            // Applies only to non-Mac Unix; if XDG_CURRENT_DESKTOP is unset, "Undefined" is
            // reported.
            if (SystemInfo.isUnix && !SystemInfo.isMac) {
                setExtra(
                    "Current Desktop",
                    ObjectUtils.notNull(System.getenv("XDG_CURRENT_DESKTOP"), "Undefined")
                )
            }
        }
        Sentry.captureEvent(event)
    }

    fun getUniqueComputerId(): String = UniqueComputerId.value

    /**
     * True only for a ClassCastException whose message names the same class on both sides; a null
     * message, a non-matching message or any other type gives false.
     */
    fun isClassCastForTheSameClasses(throwable: Throwable): Boolean {
        val excMsg = throwable.message ?: return false
        if (throwable is ClassCastException) {
            val matcher = CLASS_CAST_PATTERN.matcher(excMsg)
            if (!matcher.find()) {
                return false
            }

            val class1 = matcher.group(1)
            val class2 = matcher.group(2)
            return class1 == class2
        }

        return false
    }

    /**
     * True only for a PluginException about a class under "com.telsaria." that a PluginClassLoader
     * could not create; a null message gives false.
     */
    fun isCannotCreateClassPluginException(throwable: Throwable): Boolean {
        val excMsg = throwable.message ?: return false
        if (throwable is PluginException) {
            val matcher = CANNOT_CREATE_CLASS_PATTERN.matcher(excMsg)
            if (!matcher.find()) {
                return false
            }
            val className = matcher.group(1)
            return StringUtil.startsWith(className, "com.telsaria.")
        }

        return false
    }

    /**
     * The plugin lookup runs on the caller's thread; sending happens later in a background task
     * that may have a null project.
     */
    fun sendExceptionEvent(project: Project?, th: Throwable, locationTag: String?, isShowNotification: Boolean) {
        val jpaPlugin = findAmplicodePlugin()
        // queue() returns at once, so the caller does not wait for the report to be sent.
        object : Task.Backgroundable(project, BACKGROUND_TASK_TITTLE) {
            override fun run(indicator: ProgressIndicator) {
                sendEvent(jpaPlugin) { event: SentryEvent ->
                    event.apply {
                        level = SentryLevel.ERROR
                        throwable = th
                        if (StringUtil.isNotEmpty(locationTag)) {
                            // isNotEmpty is false for null, so locationTag is non-null here.
                            setExtra("Other location", locationTag!!)
                        }
                    }
                }
                if (isShowNotification) {
                    val application: Application = ApplicationManager.getApplication()
                    // The notification is built on the UI thread through invokeLater because run
                    // executes on a background thread.
                    application.invokeLater {
                        val description =
                            MainResourceBundle.message("thank.you.for.submitting.your.report")
                        // With no project, an application-level notification is shown instead of a
                        // project one.
                        if (project == null) {
                            HNotificationManager.showNotification_(description, NotificationType.INFORMATION)
                        } else {
                            HNotificationManager.getInstance(project).showNotification(description)
                        }
                    }
                } else {
                    log.info("Exception report sent successfully")
                }
            }
        }.queue()
    }

    @JvmStatic
    fun findAmplicodePlugin(): IdeaPluginDescriptor? {
        return PluginManagerCore.getPlugins().firstOrNull {
            "com.telsaria.amplicode" == it.pluginId.idString
        }
    }

    /**
     * For example, version "1.2-SNAPSHOT" contains "snapshot" ignoring case and gives "snapshot";
     * a missing plugin or null version gives "production".
     */
    fun getEnvironment(): String {
        return if (isSnapshot()) "snapshot" else "production"
    }

    private fun isSnapshot(): Boolean {
        return findAmplicodePlugin()?.version?.contains("snapshot", true) ?: false
    }

}
