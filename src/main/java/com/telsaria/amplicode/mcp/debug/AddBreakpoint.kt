/*
 * Adds a line breakpoint at a one-based line of a project file, with an optional condition, and
 * reports what was set. The path is resolved by the toolset and a line breakpoint type is taken
 * from the debugger extensions. The line is validated before the breakpoint manager is touched, so
 * a bad line adds nothing.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.ampintellij.util.write
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl

internal fun addBreakpoint(
    project: Project,
    toolset: BreakpointToolset,
    filePath: String,
    line: Int,
    condition: String?,
): BreakpointToolset.AddBreakpointResult {
    return write(project) {
        val file = toolset.resolveFile(project, filePath)

        val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
        // The first registered line breakpoint type is used; if there is none, mcpFail stops the
        // call before any change is made.
        val bpType = XBreakpointType.EXTENSION_POINT_NAME.extensionList
            .filterIsInstance<XLineBreakpointType<XBreakpointProperties<*>>>()
            .firstOrNull()
            ?: mcpFail("Java line breakpoint type not found. Make sure Java debugging support is available.")

        // Breakpoint lines are zero-based, the tool's line numbers are one-based
        val lineNumber = line - 1
        val document = FileDocumentManager.getInstance().getDocument(file)
        if (lineNumber < 0 || (document != null && lineNumber >= document.lineCount)) {
            val maxLines = if (document != null) ": file has ${document.lineCount} lines" else ""
            mcpFail("Invalid line number $line for ${file.path}$maxLines")
        }

        val properties = bpType.createBreakpointProperties(file, lineNumber)
        val breakpoint = breakpointManager.addLineBreakpoint(bpType, file.url, lineNumber, properties)

        // A null condition leaves the breakpoint unconditional.
        if (condition != null) {
            val expr = XExpressionImpl.fromText(condition)
            breakpoint.setConditionExpression(expr)
        }

        BreakpointToolset.AddBreakpointResult(
            status = "Breakpoint added",
            filePath = file.path,
            line = line,
            condition = condition,
        )
    }
}
