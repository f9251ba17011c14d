/*
 * Exposes IDE run and debug actions as MCP tools: listing run configurations, starting one with
 * the debug executor, listing active debug sessions and stopping one by name. Each tool gets the
 * project from the coroutine context, reads IDE state inside a smart read action or on the EDT,
 * and returns a serializable data class. Lookups by name take the first exact match, and a missing
 * match ends the call through mcpFail. The start and stop tools return fixed status strings as
 * soon as the request has been issued.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.xdebugger.XDebuggerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

internal class RunConfigurationToolset : McpToolset {

    override val category = McpToolCategory.DEBUG

    @McpTool("list_run_configurations")
    @McpDescription("List all available run configurations in the project with their names, types, and folders.")
    suspend fun listRunConfigurations(): ListRunConfigurationsResult {
        val project = currentCoroutineContext().getProject()
        return ListRunConfigurationsResult(
            smartReadAction(project) {
                // Temporary configurations are included and flagged. A null folderName becomes an
                // empty string, so clients always receive a string for folder.
                RunManager.getInstance(project).allSettings.map { settings ->
                    RunConfigurationInfo(
                        name = settings.name,
                        type = settings.type.displayName,
                        folder = settings.folderName ?: "",
                        isTemporary = settings.isTemporary,
                    )
                }
            }
        )
    }

    @McpTool("debug_run_configuration")
    @McpDescription("Start a run configuration in debug mode. " +
            "Provide the exact name of the configuration to debug.")
    suspend fun debugRunConfiguration(
        @McpDescription("The exact name of the run configuration to start in debug mode.")
        configurationName: String,
    ): DebugRunConfigurationResult {
        val project = currentCoroutineContext().getProject()

        val settings = smartReadAction(project) {
            // Matching is exact and case-sensitive. If several configurations share a name, the
            // first one in allSettings order is debugged.
            RunManager.getInstance(project).allSettings.firstOrNull { it.name == configurationName }
        }
            ?: mcpFail("Run configuration not found: $configurationName")

        // Execution is dispatched on the EDT. The settings object was found inside the earlier
        // read action and is used here after that action has finished.
        withContext(Dispatchers.EDT) {
            ProgramRunnerUtil.executeConfiguration(settings, DefaultDebugExecutor.getDebugExecutorInstance())
        }

        // The status is "started" once execution has been requested. Nothing here confirms that
        // the debugger actually attached.
        return DebugRunConfigurationResult(
            configurationName = configurationName,
            status = "started",
        )
    }

    @McpTool("list_debug_sessions")
    @McpDescription("List all currently active debug sessions with their names and suspension status.")
    suspend fun listDebugSessions(): ListDebugSessionsResult {
        val project = currentCoroutineContext().getProject()
        return ListDebugSessionsResult(
            smartReadAction(project) {
                XDebuggerManager.getInstance(project).debugSessions.map { session ->
                    val position = session.currentPosition
                    DebugSessionInfo(
                        sessionName = session.sessionName,
                        isSuspended = session.isSuspended,
                        currentPosition = position?.let {
                            DebugSessionPosition(file = it.file.path, line = it.line + 1)
                        },
                    )
                }
            }
        )
    }

    @McpTool("stop_debug_session")
    @McpDescription("Stop a running debug session by its name.")
    suspend fun stopDebugSession(
        @McpDescription("The name of the debug session to stop.")
        sessionName: String,
    ): StopDebugSessionResult {
        val project = currentCoroutineContext().getProject()

        // The lookup runs on the EDT rather than in a read action. As with run configurations, the
        // first session with the exact name wins.
        val session = withContext(Dispatchers.EDT) {
            XDebuggerManager.getInstance(project).debugSessions.firstOrNull { it.sessionName == sessionName }
        }
            ?: mcpFail("Debug session not found: $sessionName")

        withContext(Dispatchers.IO) {
            // stop() runs on the IO dispatcher. "stopped" is reported after this call returns.
            session.stop()
        }

        return StopDebugSessionResult(
            sessionName = sessionName,
            status = "stopped",
        )
    }

    /**
     * folder is an empty string when the configuration is not in a folder.
     */
    @Serializable
    data class RunConfigurationInfo(
        val name: String,
        val type: String,
        val folder: String,
        val isTemporary: Boolean,
    )

    @Serializable
    data class ListRunConfigurationsResult(
        val configurations: List<RunConfigurationInfo>,
    )

    @Serializable
    data class DebugRunConfigurationResult(
        val configurationName: String,
        val status: String,
    )

    /**
     * line is one-based, unlike the position it is built from.
     */
    @Serializable
    data class DebugSessionPosition(
        val file: String,
        val line: Int,
    )

    /**
     * currentPosition is null when the session has no current position.
     */
    @Serializable
    data class DebugSessionInfo(
        val sessionName: String,
        val isSuspended: Boolean,
        val currentPosition: DebugSessionPosition?,
    )

    @Serializable
    data class ListDebugSessionsResult(
        val sessions: List<DebugSessionInfo>,
    )

    @Serializable
    data class StopDebugSessionResult(
        val sessionName: String,
        val status: String,
    )
}
