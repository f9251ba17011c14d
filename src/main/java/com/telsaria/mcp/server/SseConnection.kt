/*
 * Serves one SSE connection as an MCP session: a transport is created and stored in the shared
 * map, the caller's block builds a server session on it, and the map entry is dropped when that
 * session closes, while the coroutine stays suspended until cancelled.
 */
package com.telsaria.mcp.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.sse.ServerSSESession
import io.ktor.util.collections.ConcurrentMap
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.server.SseServerTransport
import io.modelcontextprotocol.kotlin.sdk.shared.Transport
import kotlinx.coroutines.awaitCancellation

suspend fun ServerSSESession.handleSseConnection(
    transports: ConcurrentMap<String, SseServerTransport>,
    block: suspend (ApplicationCall, Transport, String) -> ServerSession
) {
    val transport = SseServerTransport("/message", this)
    
    transport.onError { error ->
        if (error.isClosedConnectionException()) {
            LOG.debug("SSE connection closed for session ${transport.sessionId}: ${error.message}")
        } else {
            LOG.error("Error in SSE connection for session ${transport.sessionId}", error)
        }
    }
    
    // Stored under its session id, which is the key handleSsePost uses to route client POSTs to
    // this transport.
    transports[transport.sessionId] = transport
    LOG.info("New SSE connection established: ${transport.sessionId}")
    
    val serverSession = block(call, transport, transport.sessionId)
    
    serverSession.onClose {
        LOG.info("Server connection closed: ${transport.sessionId}")
        transports.remove(transport.sessionId)
    }
    
    // Keep the SSE connection open until the coroutine is cancelled
    awaitCancellation()
}
