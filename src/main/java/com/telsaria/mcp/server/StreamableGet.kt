/*
 * Route entry for streamable GET requests that passes the shared session map to
 * handleStreamableGet.
 */
package com.telsaria.mcp.server

import io.ktor.server.routing.RoutingContext
import io.ktor.util.collections.ConcurrentMap

suspend fun RoutingContext.handleStreamableGetRoute(
    streamableSessions: ConcurrentMap<String, StreamableSession>
) {
    handleStreamableGet(streamableSessions)
}
