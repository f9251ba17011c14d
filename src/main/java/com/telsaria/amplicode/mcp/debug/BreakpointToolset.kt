/*
 * Exposes the IDE debugger's line breakpoints as MCP tools that list, add, remove, enable or
 * disable them and set their conditions. Each tool gets the project from the current coroutine
 * context and turns the caller's 1-based line into the debugger's 0-based line. The path-taking
 * tools resolve the path with resolveFile, then look for a breakpoint whose file URL and line both
 * match. Listing runs inside a smart read action. The other tools switch to the EDT, and adding or
 * removing also wraps the manager call in a write command action. Errors are reported through
 * mcpFail with the path and the 1-based line.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

class BreakpointToolset : McpToolset {
    override val category = McpToolCategory.DEBUG

    @Serializable
    data class BreakpointInfo(
        val filePath: String,
        val line: Int,
        val enabled: Boolean,
        val condition: String?,
        val logExpression: String?
    )

    @Serializable
    data class ListBreakpointsResult(val breakpoints: List<BreakpointInfo>)

    /**
     * The status is "added" for a new breakpoint or "updated" when one already existed at that
     * line; condition echoes the argument as passed.
     */
    @Serializable
    data class AddBreakpointResult(val status: String, val filePath: String, val line: Int, val condition: String?)

    @Serializable
    data class RemoveBreakpointResult(val status: String, val filePath: String, val line: Int)

    /**
     * The enabled field holds the state after the call, whether it was set explicitly or inverted.
     */
    @Serializable
    data class ToggleBreakpointResult(val status: String, val filePath: String, val line: Int, val enabled: Boolean)

    /**
     * The condition is null when the call cleared it.
     */
    @Serializable
    data class SetBreakpointConditionResult(val status: String, val filePath: String, val line: Int, val condition: String?)

    @McpTool("list_breakpoints")
    @McpDescription("Lists all breakpoints in the project with their file paths, line numbers, enabled status, conditions, and log expressions.")
    suspend fun listBreakpoints(): ListBreakpointsResult {
        val project = currentCoroutineContext().getProject()
        /**
         * smartReadAction runs the block under a read lock once indexing is not in progress, so
         * breakpoint data is read consistently.
         */
        return smartReadAction(project) {
            val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager

            val breakpoints = breakpointManager.allBreakpoints
                .filterIsInstance<XLineBreakpoint<*>>()
                .map { bp ->
                    BreakpointInfo(
                        filePath = bp.fileUrl.removePrefix("file://"),
                        line = bp.line + 1,
                        enabled = bp.isEnabled,
                        condition = bp.conditionExpression?.expression,
                        logExpression = bp.logExpressionObject?.expression
                    )
                }

            ListBreakpointsResult(breakpoints)
        }
    }

    @McpTool("add_breakpoint")
    @McpDescription("Adds a line breakpoint at the specified file and line number. Optionally sets a condition expression.")
    suspend fun addBreakpoint(
        @McpDescription("Path to the file (absolute or project-relative)") filePath: String,
        @McpDescription("1-based line number where the breakpoint should be added") line: Int,
        @McpDescription("Optional condition expression for the breakpoint") condition: String? = null
    ): AddBreakpointResult {
        val project = currentCoroutineContext().getProject()
        // Breakpoint properties are changed on the EDT, so the whole lookup and update runs there.
        return withContext(Dispatchers.EDT) {
            val file = resolveFile(project, filePath)
            val fileUrl = file.url
            val zeroBasedLine = line - 1

            val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager

            // Check if breakpoint already exists at this location
            val existing = breakpointManager.allBreakpoints
                .filterIsInstance<XLineBreakpoint<*>>()
                .find { it.fileUrl == fileUrl && it.line == zeroBasedLine }

            // When a breakpoint already exists, no second one is created; only its condition is
            // replaced, and passing null clears any condition it had.
            if (existing != null) {
                existing.conditionExpression = condition?.let {
                    XExpressionImpl.fromText(it)
                }
                AddBreakpointResult("updated", filePath, line, condition)
            } else {
                // Pick the first line breakpoint type that accepts this location
                @Suppress("UNCHECKED_CAST")
                val breakpointType = (XDebuggerUtil.getInstance().lineBreakpointTypes
                    .firstOrNull { it.canPutAt(file, zeroBasedLine, project) }
                    ?: mcpFail("Cannot put a breakpoint at $filePath:$line"))
                        as XLineBreakpointType<XBreakpointProperties<*>>

                // addLineBreakpoint changes the project model, so it runs inside a write command
                // action, which also returns the created breakpoint.
                val createdBreakpoint = WriteCommandAction.runWriteCommandAction<
                        XLineBreakpoint<XBreakpointProperties<*>>?>(project) {
                    breakpointManager.addLineBreakpoint(
                        breakpointType,
                        fileUrl,
                        zeroBasedLine,
                        breakpointType.createBreakpointProperties(file, zeroBasedLine)
                    )
                }

                // Only a non-blank condition is applied; a null or blank one leaves the new
                // breakpoint unconditional, while the result still echoes the argument.
                if (condition?.isNotBlank() == true) {
                    createdBreakpoint?.conditionExpression = XExpressionImpl.fromText(condition)
                }
                AddBreakpointResult("added", filePath, line, condition)
            }
        }
    }

    @McpTool("remove_breakpoint")
    @McpDescription("Removes a breakpoint at the specified file and line number.")
    suspend fun removeBreakpoint(
        @McpDescription("Path to the file (absolute or project-relative)") filePath: String,
        @McpDescription("1-based line number of the breakpoint to remove") line: Int
    ): RemoveBreakpointResult {
        val project = currentCoroutineContext().getProject()
        return withContext(Dispatchers.EDT) {
            // The path and line are resolved the same way as in addBreakpoint, so a breakpoint
            // added through one path form can be removed through another form that resolves to the
            // same file.
            val file = resolveFile(project, filePath)
            val fileUrl = file.url
            val zeroBasedLine = line - 1

            val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager

            val existing = breakpointManager.allBreakpoints
                .filterIsInstance<XLineBreakpoint<*>>()
                .find { it.fileUrl == fileUrl && it.line == zeroBasedLine }

            if (existing != null) {
                // Removal changes the breakpoint model, so it runs in a write command action.
                WriteCommandAction.runWriteCommandAction(project) {
                    breakpointManager.removeBreakpoint(existing)
                }
                RemoveBreakpointResult("removed", filePath, line)
            } else {
                // mcpFail ends the call with an error, so a line with no breakpoint never reports
                // success.
                mcpFail("No breakpoint found at $filePath:$line")
            }
        }
    }

    @McpTool("toggle_breakpoint")
    @McpDescription("Toggles a breakpoint's enabled state at the specified file and line number. " +
            "If 'enabled' is provided, sets it to that value; otherwise toggles the current state.")
    suspend fun toggleBreakpoint(
        @McpDescription("Path to the file (absolute or project-relative)") filePath: String,
        @McpDescription("1-based line number of the breakpoint to toggle") line: Int,
        @McpDescription("If provided, sets the breakpoint to this enabled state. If omitted, toggles the current state.") enabled: Boolean? = null
    ): ToggleBreakpointResult {
        val project = currentCoroutineContext().getProject()
        return withContext(Dispatchers.EDT) {
            val file = resolveFile(project, filePath)
            val fileUrl = file.url
            val zeroBasedLine = line - 1

            val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager

            val existing = breakpointManager.allBreakpoints
                .filterIsInstance<XLineBreakpoint<*>>()
                .find { it.fileUrl == fileUrl && it.line == zeroBasedLine }

            if (existing != null) {
                // With enabled null the state is inverted, so an enabled breakpoint becomes
                // disabled. With enabled = true on an already enabled breakpoint it stays enabled,
                // and the status is still "toggled".
                val newEnabled = enabled ?: !existing.isEnabled
                existing.isEnabled = newEnabled
                ToggleBreakpointResult("toggled", filePath, line, newEnabled)
            } else {
                mcpFail("No breakpoint found at $filePath:$line")
            }
        }
    }

    @McpTool("set_breakpoint_condition")
    @McpDescription("Sets or updates the condition expression on a breakpoint at the specified file and line number. " +
            "Pass an empty string to remove the condition.")
    suspend fun setBreakpointCondition(
        @McpDescription("Path to the file (absolute or project-relative)") filePath: String,
        @McpDescription("1-based line number of the breakpoint") line: Int,
        @McpDescription("Condition expression to set. Pass an empty string to remove the condition.") condition: String
    ): SetBreakpointConditionResult {
        val project = currentCoroutineContext().getProject()
        return withContext(Dispatchers.EDT) {
            val file = resolveFile(project, filePath)
            val fileUrl = file.url
            val zeroBasedLine = line - 1

            val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager

            val existing = breakpointManager.allBreakpoints
                .filterIsInstance<XLineBreakpoint<*>>()
                .find { it.fileUrl == fileUrl && it.line == zeroBasedLine }

            if (existing != null) {
                // An empty or whitespace-only condition clears the expression, and the result then
                // reports null. Any other text is stored as given, without checking its syntax.
                existing.conditionExpression = if (condition.isBlank()) null else XExpressionImpl.fromText(condition)
                SetBreakpointConditionResult(
                    "updated",
                    filePath,
                    line,
                    if (condition.isBlank()) null else condition
                )
            } else {
                mcpFail("No breakpoint found at $filePath:$line")
            }
        }
    }

    /**
     * Resolves a caller path to a file on the local file system, trying it first exactly as given
     * (the absolute case). If that finds nothing, it joins the path to the project base path with
     * "/". It fails when the project has no base path or neither lookup finds the file.
     */
    internal fun resolveFile(project: Project, filePath: String): VirtualFile {
        return LocalFileSystem.getInstance().findFileByPath(filePath)
            ?: run {
                val basePath = project.basePath
                    ?: mcpFail("Project base path is not available")
                LocalFileSystem.getInstance().findFileByPath("$basePath/$filePath")
                    ?: mcpFail("File not found: $filePath")
            }
    }
}
