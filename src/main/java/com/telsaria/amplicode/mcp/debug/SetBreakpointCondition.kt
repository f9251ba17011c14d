/*
 * Sets or clears the condition of an existing line breakpoint at a one-based line of a project
 * file. The breakpoint is found by file URL and zero-based line, and a missing breakpoint fails
 * the call before anything changes.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.ampintellij.util.write
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl

internal fun setBreakpointCondition(
    project: Project,
    toolset: BreakpointToolset,
    filePath: String,
    line: Int,
    condition: String,
): BreakpointToolset.SetBreakpointConditionResult {
    return write(project) {
        val file = toolset.resolveFile(project, filePath)

        val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
        val lineNumber = line - 1

        val bp = breakpointManager.allBreakpoints
            .filterIsInstance<XLineBreakpoint<*>>()
            .firstOrNull { it.fileUrl == file.url && it.line == lineNumber }
            ?: mcpFail("No breakpoint found at ${file.path}:$line")

        // An empty string clears the condition, so "" gives the status "Condition removed" and a
        // null condition in the result; any other text is set as the expression.
        val expr = if (condition.isNotEmpty()) XExpressionImpl.fromText(condition) else null
        if (expr != null) {
            bp.setConditionExpression(expr)
        } else {
            bp.setConditionExpression(null)
        }

        BreakpointToolset.SetBreakpointConditionResult(
            status = if (condition.isEmpty()) "Condition removed" else "Condition set",
            file = file.path,
            line = line,
            condition = condition.ifEmpty { null },
        )
    }
}
