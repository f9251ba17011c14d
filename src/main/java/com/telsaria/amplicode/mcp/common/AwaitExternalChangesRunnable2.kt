/*
 * Runnable that resumes a suspended coroutine with Unit when it is run.
 */
package com.telsaria.amplicode.mcp.common

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

private class AwaitExternalChangesRunnable2(private val cont: CancellableContinuation<Unit>) : Runnable {
    override fun run() {
        cont.resume(Unit)
    }
}
