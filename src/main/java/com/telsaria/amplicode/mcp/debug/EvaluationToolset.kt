/*
 * Exposes debugger inspection as MCP tools that evaluate an expression in a chosen stack frame,
 * report the current position, list the active thread's frames and list all threads. Each tool
 * first resolves a debug session from the project found in the coroutine context, either by name
 * or by taking the first one. Every tool except get_current_position then requires the session to
 * be suspended. Callback-based debugger APIs are bridged into suspending calls with
 * suspendCancellableCoroutine, and each bridge guards against resuming twice and reports itself
 * obsolete once cancelled. Results are serializable data classes with 1-based line numbers, and
 * failures end the call through mcpFail with a readable message.
 */
package com.telsaria.amplicode.mcp.debug

import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredText
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XFullValueEvaluator
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import com.intellij.xdebugger.impl.ui.tree.nodes.XValuePresentationUtil
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.Serializable
import javax.swing.Icon
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Public suspend methods annotated with McpTool are the entry points, and the private helpers are
 * shared among them.
 */
class EvaluationToolset : McpToolset {

    override val category: McpToolCategory = McpToolCategory.DEBUG

    /**
     * Returns the named session, or the first session when no name is given; with no sessions at
     * all it fails before looking at the name.
     */
    private fun resolveSession(project: Project, sessionName: String?): XDebugSession {
        val sessions = XDebuggerManager.getInstance(project).debugSessions
        if (sessions.isEmpty()) mcpFail("No active debug sessions")
        if (sessionName == null) return sessions.first()
        // Names must match exactly, and the failure message lists every available session name so
        // the caller can retry.
        return sessions.find { it.sessionName == sessionName }
            ?: mcpFail("Debug session not found: $sessionName. Available sessions: ${sessions.joinToString { it.sessionName }}")
    }

    /**
     * Suspendable wrapper around [XExecutionStack.computeStackFrames].
     */
    private suspend fun computeStackFrames(executionStack: XExecutionStack): List<XStackFrame> =
        suspendCancellableCoroutine { continuation ->
            val frames = mutableListOf<XStackFrame>()
            // Starting at index 0 includes the top frame, so positions in the returned list line
            // up with the frameIndex used by evaluate_expression.
            executionStack.computeStackFrames(0, object : XExecutionStack.XStackFrameContainer {
                override fun addStackFrames(stackFrames: MutableList<out XStackFrame>, last: Boolean) {
                    frames.addAll(stackFrames)
                    // Frames may arrive in several batches, so the coroutine resumes only on the
                    // batch marked last. The isActive check keeps a late callback from resuming a
                    // continuation that was already resumed or cancelled.
                    if (last && continuation.isActive) continuation.resume(frames)
                }

                override fun errorOccurred(errorMessage: String) {
                    if (continuation.isActive) continuation.resumeWithException(IllegalStateException(errorMessage))
                }

                // Lets the debugger stop computing frames once the waiting coroutine has been
                // cancelled.
                override fun isObsolete(): Boolean = continuation.isCancelled
            })
        }

    /**
     * Suspendable wrapper around [XValue.computePresentation].
     */
    private suspend fun computePresentation(xValue: XValue): ValuePresentation =
        suspendCancellableCoroutine { continuation ->
            val callback = object : XValueNode {
                // Either presentation overload may be called, and whichever fires first supplies
                // the result while later calls are ignored.
                override fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean) {
                    if (continuation.isActive) continuation.resume(ValuePresentation(value, type, hasChildren))
                }

                override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) {
                    if (continuation.isActive) {
                        // computeValueText flattens the structured presentation into plain text,
                        // for example a string value together with its quotes.
                        continuation.resume(
                            ValuePresentation(
                                XValuePresentationUtil.computeValueText(presentation),
                                presentation.type,
                                hasChildren,
                            )
                        )
                    }
                }

                // Only the presentation text is returned, so no full value evaluator is kept.
                override fun setFullValueEvaluator(fullValueEvaluator: XFullValueEvaluator) {
                }

                override fun isObsolete(): Boolean = continuation.isCancelled
            }
            // The value is presented as it would be for a node in the variables tree.
            xValue.computePresentation(callback, XValuePlace.TREE)
        }

    @McpTool("evaluate_expression")
    @McpDescription("Evaluate an expression in the context of a suspended debug session. The expression is evaluated in the selected stack frame (default: top frame).")
    suspend fun evaluateExpression(
        @McpDescription("The expression to evaluate (e.g., variable name, method call, arithmetic).") expression: String,
        @McpDescription("Name of the debug session. If omitted, uses the first active session.") sessionName: String? = null,
        @McpDescription("0-based index into the call stack. 0 is the top (current) frame. Defaults to 0.") frameIndex: Int = 0,
    ): EvaluateExpressionResult {
        val project = currentCoroutineContext().getProject()
        val session = resolveSession(project, sessionName)

        val suspendContext = session.suspendContext
            ?: mcpFail("Session is not suspended: ${session.sessionName}")
        val activeStack = suspendContext.activeExecutionStack
            ?: mcpFail("No active execution stack available.")

        // Frame 0 comes straight from topFrame without computing the whole stack; other indices
        // compute every frame first.
        val frame: XStackFrame = if (frameIndex == 0) {
            activeStack.topFrame ?: mcpFail("No top frame available.")
        } else {
            if (frameIndex < 0) mcpFail("Frame index must be non-negative, got $frameIndex.")
            val frames = computeStackFrames(activeStack)
            // With two frames, frameIndex 3 fails with "out of range (0..1)"; an empty stack would
            // report "(0..-1)".
            if (frameIndex >= frames.size) mcpFail("Frame index $frameIndex out of range (0..${frames.size - 1}).")
            frames[frameIndex]
        }

        val evaluator = frame.evaluator
            ?: mcpFail("No evaluator available for the selected frame.")

        // Evaluation errors are captured as Result.failure instead of being thrown, so they can be
        // reported below with the expression included.
        val result = suspendCancellableCoroutine<Result<XValue>> { continuation ->
            evaluator.evaluate(
                XExpressionImpl.fromText(expression),
                object : XDebuggerEvaluator.XEvaluationCallback {
                    override fun evaluated(result: XValue) {
                        if (continuation.isActive) continuation.resume(Result.success(result))
                    }

                    override fun errorOccurred(errorMessage: String) {
                        if (continuation.isActive) continuation.resume(Result.failure(IllegalStateException(errorMessage)))
                    }
                },
                frame.sourcePosition,
            )
        }

        // mcpFail ends the call here on failure, so getOrThrow on the next line is reached only
        // with a successful value.
        result.onFailure { e ->
            mcpFail("Evaluation error for '$expression': ${e.message ?: "Unknown evaluation error"}")
        }

        val xValue = result.getOrThrow()
        // A second callback round-trip turns the evaluated XValue into displayable text and a type
        // name.
        val presentation = computePresentation(xValue)

        return EvaluateExpressionResult(
            expression = expression,
            value = presentation.value,
            type = presentation.type,
            hasChildren = presentation.hasChildren,
        )
    }

    @McpTool("get_current_position")
    @McpDescription("Get the current execution position (file and line) of a suspended debug session.")
    suspend fun getCurrentPosition(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.") sessionName: String? = null,
    ): CurrentPositionResult {
        val project = currentCoroutineContext().getProject()
        val session = resolveSession(project, sessionName)

        // Unlike the other tools, this one does not require a suspended session. A null position
        // yields "(not suspended)" and line -1 rather than an error.
        val pos = session.currentPosition
        return CurrentPositionResult(
            sessionName = session.sessionName,
            isSuspended = session.isSuspended,
            file = pos?.file?.path ?: "(not suspended)",
            line = pos?.line?.plus(1) ?: -1,
        )
    }

    @McpTool("get_stack_trace")
    @McpDescription("Get the full stack trace of the current thread in a suspended debug session.")
    suspend fun getStackTrace(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.") sessionName: String? = null,
    ): StackTraceResult {
        val project = currentCoroutineContext().getProject()
        val session = resolveSession(project, sessionName)

        val suspendContext = session.suspendContext
            ?: mcpFail("Session is not suspended: ${session.sessionName}")
        val activeStack = suspendContext.activeExecutionStack
            ?: mcpFail("No active execution stack available.")

        // Only the active execution stack is walked, so other threads' frames are not included.
        val frames = computeStackFrames(activeStack)
        val frameInfos = frames.map { frame ->
            val sp = frame.sourcePosition
            StackFrameInfo(
                file = sp?.file?.path,
                line = sp?.line?.plus(1),
                description = SimpleColoredText().also { frame.customizePresentation(it) }.toString(),
            )
        }

        return StackTraceResult(
            sessionName = session.sessionName,
            thread = activeStack.displayName,
            frames = frameInfos,
        )
    }

    @McpTool("list_threads")
    @McpDescription("List all threads in a suspended debug session.")
    suspend fun listThreads(
        @McpDescription("Name of the debug session. If omitted, uses the first active session.") sessionName: String? = null,
    ): ListThreadsResult {
        val project = currentCoroutineContext().getProject()
        val session = resolveSession(project, sessionName)

        val suspendContext = session.suspendContext
            ?: mcpFail("Session is not suspended: ${session.sessionName}")

        // Execution stacks can arrive in batches, and the coroutine resumes only after the batch
        // marked last; an error resumes it with an IllegalStateException.
        val stacks = suspendCancellableCoroutine<List<XExecutionStack>> { continuation ->
            val collected = mutableListOf<XExecutionStack>()
            suspendContext.computeExecutionStacks(object : XSuspendContext.XExecutionStackContainer {
                override fun addExecutionStack(executionStacks: MutableList<out XExecutionStack>, last: Boolean) {
                    collected.addAll(executionStacks)
                    if (last && continuation.isActive) continuation.resume(collected)
                }

                override fun errorOccurred(errorMessage: String) {
                    if (continuation.isActive) continuation.resumeWithException(IllegalStateException(errorMessage))
                }

                override fun isObsolete(): Boolean = continuation.isCancelled
            })
        }
        // The active stack is listed first when the computed stacks don't already contain it
        val activeStack = suspendContext.activeExecutionStack
        // Stacks are matched by displayName, so a computed stack whose name equals the active
        // stack's counts as already present, even if it is a different thread.
        val allStacks = if (activeStack != null && stacks.none { it.displayName == activeStack.displayName }) {
            listOf(activeStack) + stacks
        } else {
            stacks
        }

        // Each thread reports only its top frame, which is read directly without computing further
        // frames. A stack with no top frame or no source position gives null file and line.
        val threads = allStacks.map { executionStack ->
            val topFrame = executionStack.topFrame
            val sourcePosition = topFrame?.sourcePosition
            ThreadInfo(
                name = executionStack.displayName,
                topFrameFile = sourcePosition?.file?.path,
                topFrameLine = sourcePosition?.line?.plus(1),
            )
        }

        return ListThreadsResult(
            sessionName = session.sessionName,
            threads = threads,
        )
    }

    // Serializable result types

    @Serializable
    data class EvaluateExpressionResult(
        val expression: String,
        val value: String,
        val type: String?,
        val hasChildren: Boolean,
    )

    /**
     * Here file and line are never null; a missing position is encoded as "(not suspended)" and
     * -1.
     */
    @Serializable
    data class CurrentPositionResult(
        val sessionName: String,
        val isSuspended: Boolean,
        val file: String,
        val line: Int,
    )

    /**
     * All fields are nullable because a frame may have no source position.
     */
    @Serializable
    data class StackFrameInfo(
        val file: String?,
        val line: Int?,
        val description: String?,
    )

    /**
     * Here thread is the display name of the active execution stack, and frames are ordered from
     * the top frame down.
     */
    @Serializable
    data class StackTraceResult(
        val sessionName: String,
        val thread: String,
        val frames: List<StackFrameInfo>,
    )

    /**
     * Here topFrameLine is 1-based, or null when the top frame or its source position is missing.
     */
    @Serializable
    data class ThreadInfo(
        val name: String,
        val topFrameFile: String?,
        val topFrameLine: Int?,
    )

    /**
     * Here threads lists the active stack first only when it was missing from the computed stacks;
     * otherwise the order is as computed.
     */
    @Serializable
    data class ListThreadsResult(
        val sessionName: String,
        val threads: List<ThreadInfo>,
    )

    /**
     * Internal carrier from computePresentation to evaluateExpression, never serialized itself.
     */
    private data class ValuePresentation(
        val value: String,
        val type: String?,
        val hasChildren: Boolean,
    )
}
