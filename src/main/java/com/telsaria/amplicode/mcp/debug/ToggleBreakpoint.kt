/*
 * Enables or disables an existing line breakpoint at a one-based line of a project file and
 * reports the state it ends in. The breakpoint is matched by file URL and zero-based line, and if
 * none is found the call fails.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.ampintellij.util.write
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XLineBreakpoint

internal fun toggleBreakpoint(
    project: Project,
    toolset: BreakpointToolset,
    filePath: String,
    line: Int,
    enabled: Boolean?,
): BreakpointToolset.ToggleBreakpointResult {
    return write(project) {
        val file = toolset.resolveFile(project, filePath)
        val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
        val lineNumber = line - 1

        val bp = breakpointManager.allBreakpoints
            .filterIsInstance<XLineBreakpoint<*>>()
            .firstOrNull { it.fileUrl == file.url && it.line == lineNumber }
            ?: mcpFail("No breakpoint found at ${file.path}:${line}")

        // A null enabled flips the current state, so an enabled breakpoint becomes disabled; true
        // or false is applied as given.
        val newState = enabled ?: !bp.isEnabled
        bp.isEnabled = newState

        BreakpointToolset.ToggleBreakpointResult(
            status = if (newState) "Breakpoint enabled" else "Breakpoint disabled",
            file = file.path,
            line = line,
            enabled = newState,
        )
    }
}
