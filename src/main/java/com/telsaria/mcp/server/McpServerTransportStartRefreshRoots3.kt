/*
 * Refreshes the roots of one server session through the transport.
 */
package com.telsaria.mcp.server

import io.modelcontextprotocol.kotlin.sdk.server.ServerSession

internal suspend fun McpServerTransport.refreshRootsForSession(session: ServerSession) {
    refreshSessionRoots(session)
}
