/*
 * Removes the line breakpoint at a one-based line of a project file and reports the removal. The
 * file is resolved through the toolset, and the breakpoint is looked up by file URL and zero-based
 * line. If no breakpoint is found, the call fails without changing anything.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.ampintellij.util.write
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XLineBreakpoint

internal fun removeBreakpoint(
    project: Project,
    toolset: BreakpointToolset,
    filePath: String,
    line: Int,
): BreakpointToolset.RemoveBreakpointResult {
    return write(project) {
        val file = toolset.resolveFile(project, filePath)

        val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
        val lineNumber = line - 1

        // Only line breakpoints are searched; if several match, the first one is removed.
        val bp = breakpointManager.allBreakpoints
            .filterIsInstance<XLineBreakpoint<*>>()
            .firstOrNull { it.fileUrl == file.url && it.line == lineNumber }
            ?: mcpFail("No breakpoint found at ${file.path}:$line")

        breakpointManager.removeBreakpoint(bp)

        BreakpointToolset.RemoveBreakpointResult(
            status = "Breakpoint removed",
            file = file.path,
            line = line,
        )
    }
}
