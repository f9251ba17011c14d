/*
 * Routes a client POST to the SSE transport stored under the sessionId query parameter, answering
 * 400 when the parameter is absent and 404 when no transport is stored under it.
 */
package com.telsaria.mcp.server

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.RoutingContext
import io.ktor.util.collections.ConcurrentMap
import io.modelcontextprotocol.kotlin.sdk.server.SseServerTransport
import io.ktor.server.response.respond

suspend fun RoutingContext.handleSsePost(
    transports: ConcurrentMap<String, SseServerTransport>
) {
    val sessionId = call.request.queryParameters["sessionId"]
    
    if (sessionId == null) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond("sessionId query parameter is not provided")
        return
    }
    
    // handleSseConnection adds entries and removes each one when its server session closes.
    val transport = transports[sessionId]
    
    if (transport == null) {
        LOG.warn("Session not found for sessionId: $sessionId")
        call.response.status(HttpStatusCode.NotFound)
        call.respond("Session not found")
        return
    }
    
    handleSsePostMessage(transport)
    LOG.debug("Message handled for sessionId: $sessionId")
}
