/*
 * Adapts a cancellable continuation to Runnable, so running the task resumes the suspended
 * coroutine with Unit.
 */
package com.telsaria.mcp.server

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ResumeContinuationTask(private val cont: CancellableContinuation<Unit>) : Runnable {
    override fun run() {
        cont.resume(Unit)
    }
}
