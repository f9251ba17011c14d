/*
 * Exposes five debugger controls (resume, pause, step over, step into, step out) as MCP tools in
 * the debug category. Each tool takes the project from the calling coroutine's context and
 * switches to the EDT. There it picks a session through resolveSession, invokes one XDebugSession
 * action and returns the session's name with a fixed status word. No state is kept between calls,
 * so every call resolves its session afresh.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

class DebugSessionToolset : McpToolset {
    override val category = McpToolCategory.DEBUG

    /**
     * The status is a literal chosen by each tool, such as "paused" or "stepped_out". It records
     * which action was issued, not a state read back from the session afterwards.
     */
    @Serializable
    data class DebugActionResult(
        val sessionName: String,

        val status: String,
    )

    /**
     * mcpFail is used where an XDebugSession is expected, so it ends the call and nothing after it
     * runs. With sessions "Main" and "Tests", a null name returns "Main". A name of "App" fails
     * and lists "Main, Tests", and names must match exactly.
     */
    private fun resolveSession(project: Project, sessionName: String?): XDebugSession {
        val sessions = XDebuggerManager.getInstance(project).debugSessions
        if (sessions.isEmpty()) {
            mcpFail("No active debug sessions")
        }
        /**
         * Takes the first session in the manager's list without checking whether it is suspended
         * or running.
         */
        if (sessionName == null) {
            return sessions.first()
        }
        return sessions.firstOrNull { it.sessionName == sessionName }
            ?: mcpFail("Debug session not found: $sessionName. Available sessions: ${sessions.joinToString { it.sessionName }}")
    }

    @McpTool("resume")
    @McpDescription("Resume execution of a suspended debug session.")
    suspend fun resume(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.")
        sessionName: String? = null,
    ): DebugActionResult {
        // Read before the dispatcher switch, from the context of the current MCP request.
        val project = currentCoroutineContext().getProject()
        // Lookup and action share one EDT block, so the session found is the one acted on.
        return withContext(Dispatchers.EDT) {
            val session = resolveSession(project, sessionName)
            session.resume()
            DebugActionResult(session.sessionName, "resumed")
        }
    }

    @McpTool("pause")
    @McpDescription("Pause a running debug session.")
    suspend fun pause(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.")
        sessionName: String? = null,
    ): DebugActionResult {
        val project = currentCoroutineContext().getProject()
        return withContext(Dispatchers.EDT) {
            val session = resolveSession(project, sessionName)
            session.pause()
            DebugActionResult(session.sessionName, "paused")
        }
    }

    @McpTool("step_over")
    @McpDescription("Step over the current line in a suspended debug session.")
    suspend fun stepOver(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.")
        sessionName: String? = null,
    ): DebugActionResult {
        val project = currentCoroutineContext().getProject()
        return withContext(Dispatchers.EDT) {
            val session = resolveSession(project, sessionName)
            // The false argument leaves breakpoints active, so a breakpoint hit inside a called
            // method still stops the step there.
            session.stepOver(false)
            DebugActionResult(session.sessionName, "stepped_over")
        }
    }

    @McpTool("step_into")
    @McpDescription("Step into the current line in a suspended debug session.")
    suspend fun stepInto(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.")
        sessionName: String? = null,
    ): DebugActionResult {
        val project = currentCoroutineContext().getProject()
        return withContext(Dispatchers.EDT) {
            val session = resolveSession(project, sessionName)
            session.stepInto()
            DebugActionResult(session.sessionName, "stepped_into")
        }
    }

    @McpTool("step_out")
    @McpDescription("Step out of the current method in a suspended debug session.")
    suspend fun stepOut(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.")
        sessionName: String? = null,
    ): DebugActionResult {
        val project = currentCoroutineContext().getProject()
        return withContext(Dispatchers.EDT) {
            val session = resolveSession(project, sessionName)
            session.stepOut()
            DebugActionResult(session.sessionName, "stepped_out")
        }
    }
}
