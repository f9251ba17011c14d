/*
 * Logs failures from a session's tools update, at debug for closed connections and warn otherwise.
 */
package com.telsaria.mcp.server

import kotlinx.coroutines.CoroutineExceptionHandler

internal class ToolsUpdateExceptionHandler(
    private val sessionId: String
) : CoroutineExceptionHandler by CoroutineExceptionHandler({ _, ex ->
    if (ex.isClosedConnectionException()) {
        LOG.debug("Client disconnected during tools update for session $sessionId: ${ex.message}")
    } else {
        // The exception is passed along, so its stack trace is logged.
        LOG.warn("Error during tools update for session $sessionId", ex)
    }
})
