/*
 * Waits for a test process's completion signal and turns a failed completion into a logged MCP
 * failure.
 */
package com.telsaria.amplicode.mcp.test

import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.diagnostic.Logger

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred

/**
 * Suspends until the deferred completes. A normal completion returns true; any other exception is
 * logged as a warning and then passed to mcpFail.
 */
suspend fun finishedInTime(processFinished: CompletableDeferred<Unit>): Boolean {
    return try {
        processFinished.await()
        true
    } catch (e: Exception) {
        // Cancellation must propagate instead of being reported as a test failure
        if (e is CancellationException) throw e
        Logger.getInstance(Test::class.java)
            .warn("Test execution failed: ${e.message}")
        mcpFail("Test execution failed: ${e.message}")
    }
}
