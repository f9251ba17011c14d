package com.telsaria.mcp.server

import io.modelcontextprotocol.kotlin.sdk.server.Server
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.types.Tool

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.drop

/**
 * Collects [toolsFlow], skipping its first emission, and applies each update
 * to [mcpServer] through [ToolsCollector].
 *
 * Errors while applying an update are logged rather than rethrown.
 */
internal suspend fun McpServerTransport.collectToolUpdates(
    session: ServerSession,
    registeredTools: Ref.ObjectRef<Map<String, Tool>>,
    mcpServer: Server,
    sessionDeferred: CompletableDeferred<ServerSession>,
    sessionId: String
) {
    // drop(1) skips the first emission, presumably the tool set already registered; only later
    // changes are applied.
    toolsFlow.drop(1).collect(
        ToolsCollector(
            session = session,
            registeredTools = registeredTools,
            transport = this@collectToolUpdates,
            mcpServer = mcpServer,
            sessionDeferred = sessionDeferred,
            sessionId = sessionId
        )
    )
}
