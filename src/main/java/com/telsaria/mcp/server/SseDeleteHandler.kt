package com.telsaria.mcp.server

import io.ktor.server.routing.RoutingContext
import io.ktor.util.collections.ConcurrentMap

/**
 * Handles the HTTP DELETE request to terminate a Streamable HTTP MCP session.
 */
internal suspend fun RoutingContext.handleSseDelete(
    streamableSessions: ConcurrentMap<String, StreamableSession>,
) = handleStreamableDelete(streamableSessions)
