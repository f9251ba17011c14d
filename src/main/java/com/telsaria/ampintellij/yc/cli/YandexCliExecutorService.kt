/*
 * Runs the Yandex Cloud command-line tool for a project as a child process and reads its output.
 * The executable comes from the project's settings and falls back to the bare command name, which
 * the system path then resolves. Both calls block the calling thread until the process exits or,
 * for the version check, until its timeout.
 */
package com.telsaria.ampintellij.yc.cli

import com.telsaria.ampintellij.yc.settings.YandexSettings
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/**
 * Runs the Yandex Cloud CLI ("yc", or the path the settings name) and hands back its output.
 */
@Service(Service.Level.PROJECT)
class YandexCliExecutorService(private val project: Project) {

    /**
     * Read again on each use, so a changed setting takes effect on the next run; a null or blank
     * path means the default.
     */
    private val exePath: String
        get() = YandexSettings.getInstance(project).state.ycCliPath?.takeIf { it.isNotBlank() } ?: DEFAULT_EXE_PATH

    /**
     * The first line "yc version" prints; null when the CLI can't run, fails or times out.
     */
    fun getExecutableVersion(exePath: String? = null, timeoutMs: Int = -1): String? {
        // An explicit exePath overrides the configured one, so that a candidate path can be
        // checked before it is used.
        val commandLine = GeneralCommandLine(exePath ?: this.exePath).withParameters("version")
        val output = try {
            // The default timeout of -1 waits without limit.
            CapturingProcessHandler(commandLine).runProcess(timeoutMs)
        } catch (e: ExecutionException) {
            // Reached when the process can't be started, for instance when the executable does not
            // exist.
            return null
        }
        // Only the first line of standard output is kept, and output with no lines gives null.
        return if (output.isExitCodeSet && output.exitCode == 0) output.stdoutLines.getOrNull(0) else null
    }

    /**
     * Runs the CLI with the parameters the block adds and waits for it; its standard output, or
     * null when it exits with an error.
     */
    fun executeBlocking(configure: GeneralCommandLine.() -> Unit): String? {
        val commandLine = GeneralCommandLine(exePath).apply(configure)
        // Unlike the version check, there is no timeout here and a failure to start is not caught,
        // so an ExecutionException reaches the caller.
        val output = CapturingProcessHandler(commandLine).runProcess()
        // Any non-zero exit gives null, and standard error is not passed on.
        return if (output.isExitCodeSet && output.exitCode == 0) output.stdout else null
    }

    companion object {
        const val DEFAULT_EXE_PATH = "yc"

        fun getInstance(project: Project): YandexCliExecutorService = project.service()
    }
}
