/*
 * Runs the Helm executable as a child process on behalf of the whole application. The executable
 * path is read from settings each time it is needed, and the bare name "helm" is used when no path
 * is set. The version query and the release listing block the caller and return captured output.
 * executeWithConsole instead queues a background task that streams output into the project's Helm
 * console and reports a failure to start through a notification. Listing releases first queries
 * the version, because the version decides whether "--all" is passed.
 */
package com.telsaria.ampintellij.kubernetes.helm.cli

import com.telsaria.ampintellij.kubernetes.helm.HelmRelease
import com.telsaria.ampintellij.kubernetes.helm.view.HelmConsoleManager
import com.telsaria.ampintellij.kubernetes.kubeconfig.KubernetesContext
import com.telsaria.ampintellij.kubernetes.settings.KubernetesSettingsStateComponent
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.ui.AppUIUtil
import com.intellij.util.text.SemVer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@Service(Service.Level.APP)
class HelmCliExecutor : Disposable.Default {
    /**
     * A custom getter rather than a stored value, so a changed setting takes effect on the next
     * command without recreating the service.
     */
    private val helmPath get() = (KubernetesSettingsStateComponent.getInstance().state.helmPath ?: DEFAULT_HELM_EXECUTABLE)

    /**
     * Counts as installed only when the version command exits with 0 and its output parses as a
     * SemVer, so output that does not parse also reads as not installed.
     */
    fun isHelmInstalled(): Boolean {
        return getHelmVersion() != null
    }

    /**
     * A non-null helmPath runs that executable instead of the configured one. Any exception, such
     * as the process failing to start, becomes null through runCatching.
     */
    fun getHelmVersion(helmPath: String? = null): SemVer? {
        val version = runCatching {
            executeHelmVersion(helmPath)
        }.getOrNull() ?: return null
        // parseFromText gives null for text that is not a version, e.g. "3.14.2" parses but an
        // empty stdout does not.
        return SemVer.parseFromText(version)
    }

    /**
     * Blocks the calling thread until Helm exits, even though the work itself runs on the IO
     * dispatcher. With the template, Helm prints something like "v3.14.2", and trimStart turns it
     * into "3.14.2". A non-zero or unset exit code gives null.
     */
    fun executeHelmVersion(helmPath: String? = null): String? {
        return runBlocking {
            withContext(Dispatchers.IO) {
                val processOutput = executeWithoutConsole(VERSION_PARAMS, helmPath)
                if (processOutput.isExitCodeSet && processOutput.exitCode == 0) {
                    processOutput.stdout.trimStart('v')
                } else {
                    null
                }
            }
        }
    }

    /**
     * Throws with Helm's stderr on a non-zero exit, and returns an empty list when no exit code
     * was recorded.
     */
    fun getAllHelmReleases(context: KubernetesContext): List<HelmRelease> {
        val version = getHelmVersion()

        // "--all" is only passed to Helm versions below 4
        val allFlag = version?.let {
            // For example 3.14.2 gives "--all", 4.0.0 gives null, and an unknown version (null)
            // also leaves the flag out.
            if (!it.isGreaterOrEqualThan(4, 0, 0)) "--all" else null
        }

        // listOfNotNull drops the flag when it is null. Passing the kubeconfig file and context
        // targets exactly this context rather than Helm's defaults.
        val params = listOfNotNull(
            "list",
            allFlag,
            "--all-namespaces",
            "--output", "json",
            "--kubeconfig", context.configFilePath,
            "--kube-context", context.name,
        )

        val processOutput = executeWithoutConsole(params)

        return if (processOutput.isExitCodeSet) {
            if (processOutput.exitCode == 0)
                HelmRelease.parseList(processOutput.stdout)
            else throw RuntimeException(processOutput.stderr)
        } else emptyList()
    }

    /**
     * The vararg comes last so callers name the optional arguments first. Every exception is
     * turned into null, so callers cannot tell why the command failed.
     */
    fun tryExecuteWithoutConsole(progressIndicator: ProgressIndicator? = null, workDirectoryPath: String? = null, vararg params: String): ProcessOutput? {
        return runCatching {
            executeWithoutConsole(params.toList(), workDirectoryPath = workDirectoryPath, progressIndicator = progressIndicator)
        }.getOrNull()
    }

    fun executeWithoutConsole(params: List<String>, executablePath: String? = null, workDirectoryPath: String? = null, progressIndicator: ProgressIndicator? = null, timeoutInMillis: Int = -1): ProcessOutput {
        // The executable is prepended to the parameters. The CapturingProcessHandler constructor
        // throws ExecutionException when the process cannot be started.
        val commandLine = GeneralCommandLine(listOf(executablePath ?: helmPath) + params)
            .withWorkDirectory(workDirectoryPath)
        val processHandler = CapturingProcessHandler(commandLine)

        // With an indicator, cancelling it stops the process and marks the output as cancelled,
        // which HelmCreateTask checks.
        return if (progressIndicator != null) {
            processHandler.runProcessWithProgressIndicator(progressIndicator, timeoutInMillis)
        } else {
            processHandler.runProcess(timeoutInMillis)
        }
    }

    /**
     * Returns at once, and the command runs in a queued background task. processFinished is called
     * on that background thread, and only if the process handler was created.
     */
    fun executeWithConsole(project: Project, title: String, showConsole: Boolean = true, workDirectoryPath: String? = null, params: Array<String>, processFinished: ((ProcessHandler) -> Unit)? = null) {
        object : Task.Backgroundable(project, title) {
            override fun run(indicator: ProgressIndicator) {
                val console = HelmConsoleManager.getConsole(project)
                val commandLine = GeneralCommandLine(listOf(helmPath) + params)
                    .withWorkDirectory(workDirectoryPath)

                // Declared outside the try so the code after it can tell whether a process was
                // ever created. It stays null when the constructor throws.
                var myProcessHandler: CapturingProcessHandler? = null

                try {
                    val handler = CapturingProcessHandler(commandLine)
                    myProcessHandler = handler

                    // Attaches the console on the UI thread before startNotify begins reading
                    // output, so output is not lost before the console listens.
                    AppUIUtil.invokeLaterIfProjectAlive(project) {
                        console.attachToProcess(handler)
                        if (showConsole) HelmConsoleManager.activateConsole(project)
                        handler.startNotify()
                    }
                    // Blocks the background thread until Helm exits.
                    handler.waitFor()

                    // Adds a blank line so the next command's output starts on its own line.
                    AppUIUtil.invokeLaterIfProjectAlive(project) {
                        console.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
                    }
                } catch (e: ExecutionException) {
                    // Only a failure to start lands here, and the title prefixes the notification
                    // text.
                    HNotificationManager.getInstance(project).showNotification("$title Failed", e.message, NotificationType.ERROR)
                }

                val exitCode = myProcessHandler?.exitCode
                // A null exit code means no process was created. Both that case and a failure
                // bring the console forward, even when showConsole was false.
                if (exitCode == null || exitCode != 0) {
                    HelmConsoleManager.activateConsole(project)
                }

                myProcessHandler?.let { processFinished?.invoke(it) }
            }
        }.queue()
    }

    companion object {
        fun getInstance(): HelmCliExecutor = ApplicationManager.getApplication().getService(HelmCliExecutor::class.java)
        const val DEFAULT_HELM_EXECUTABLE = "helm"
        /**
         * The Go template prints only the version field, with no extra text.
         */
        internal val VERSION_PARAMS = listOf("version", "--template", "{{.Version}}")
    }
}
