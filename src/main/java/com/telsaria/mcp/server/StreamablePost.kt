/*
 * Route entry for streamable POST requests; it passes the shared session map and the caller's
 * session-building block unchanged to handleStreamablePost.
 */
package com.telsaria.mcp.server

import io.ktor.server.application.ApplicationCall
import io.ktor.server.routing.RoutingContext
import io.ktor.util.collections.ConcurrentMap
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.shared.Transport

suspend fun RoutingContext.handleStreamablePostRoute(
    streamableSessions: ConcurrentMap<String, StreamableSession>,
    block: suspend (ApplicationCall, Transport, String) -> ServerSession
) {
    handleStreamablePost(streamableSessions, block)
}
