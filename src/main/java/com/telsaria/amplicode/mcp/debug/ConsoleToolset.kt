/*
 * Exposes an MCP debug-category tool that returns the tail of a debug session's console text.
 * getConsoleOutput takes the project from the coroutine context and switches to the EDT. It then
 * picks a session through resolveSession, reads the whole console text, splits it into lines and
 * wraps the last ones in a serializable ConsoleOutputResult. Each failed check ends the call
 * through mcpFail.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

@Suppress("unused")
class ConsoleToolset : McpToolset {

    override val category = McpToolCategory.DEBUG

    /**
     * With no name this returns the first session. Otherwise it returns the first exact
     * sessionName match, and the error lists all available names. The empty check runs first, so
     * first() cannot throw.
     */
    private fun resolveSession(project: Project, sessionName: String?): XDebugSession {
        val sessionManager = XDebuggerManager.getInstance(project)
        val sessions = sessionManager.debugSessions
        if (sessions.isEmpty()) {
            mcpFail("No active debug sessions")
        }
        if (sessionName == null) {
            return sessions.first()
        }
        return sessions.firstOrNull { it.sessionName == sessionName }
            ?: mcpFail("Debug session not found: $sessionName. Available sessions: ${sessions.joinToString { it.sessionName }}")
    }

    @McpTool("get_console_output")
    @McpDescription(
        "Retrieve the last N lines of console/log output from a running or completed debug session.\n" +
            "Useful for inspecting application logs, stack traces, and runtime output without leaving the debug context."
    )
    suspend fun getConsoleOutput(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.")
        sessionName: String? = null,
        @McpDescription("Number of lines to return from the end of the console output. Defaults to 100.")
        lines: Int = 100,
    ): ConsoleOutputResult {
        val project = currentCoroutineContext().getProject()

        // Session lookup, console access and the line splitting all run inside this EDT block.
        return withContext(Dispatchers.EDT) {
            val session = resolveSession(project, sessionName)
            val consoleView = session.consoleView
                ?: mcpFail("No console view available for session '${session.sessionName}'")
            // Only ConsoleViewImpl is read here, and the smart cast after this check is what makes
            // consoleView.text reachable.
            if (consoleView !is ConsoleViewImpl) {
                mcpFail("Console output is not accessible for session '${session.sessionName}'")
            }
            val text = consoleView.text
            if (text.isNullOrEmpty()) {
                mcpFail("No console output available for session '${session.sessionName}'")
            }

            // This check runs after the text checks, so a missing console is reported before a
            // negative count.
            if (lines < 0) {
                mcpFail("Number of lines must be non-negative, got $lines.")
            }

            // lines() splits on \n, \r\n and \r. Text ending in a line break yields a trailing
            // empty line that counts in totalLines.
            val allLines = text.lines()
            val totalLines = allLines.size
            // Clamps the request: lines=100 against 40 lines gives 40, and lines=0 gives an empty
            // output.
            val returnedLines = minOf(lines, totalLines)

            val output = allLines.takeLast(returnedLines).joinToString("\n")

            ConsoleOutputResult(
                sessionName = session.sessionName,
                totalLines = totalLines,
                returnedLines = returnedLines,
                output = output,
            )
        }
    }

    /**
     * returnedLines never exceeds totalLines, because it is clamped above.
     */
    @Serializable
    data class ConsoleOutputResult(
        val sessionName: String,
        val totalLines: Int,
        val returnedLines: Int,
        val output: String,
    )
}
