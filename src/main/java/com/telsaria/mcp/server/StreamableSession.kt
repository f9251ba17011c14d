package com.telsaria.mcp.server

import io.modelcontextprotocol.kotlin.sdk.server.ServerSession

/**
 * One Streamable HTTP session: its transport and the MCP server session it feeds.
 */
class StreamableSession(
    val transport: StreamableHttpServerTransport,
    val serverSession: ServerSession,
)
