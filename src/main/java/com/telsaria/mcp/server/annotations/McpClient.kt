/*
 * Client filters: ANY matches every client, and the other entry matches clients whose reported
 * name contains its word in any case.
 */
package com.telsaria.mcp.server.annotations

import com.telsaria.mcp.server.util.ClientInfo

/**
 * The MCP clients a description applies to: [predicate] tells whether a connected client is one of them.
 */
enum class McpClient(val predicate: (ClientInfo) -> Boolean) {
    ANY({ true }),
    ANY_CLAUDE({ it.name.contains("claude", ignoreCase = true) }),
}
