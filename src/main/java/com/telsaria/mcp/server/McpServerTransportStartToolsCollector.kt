/*
 * Applies each new tool list to the MCP server by diffing it, through the transport, against the
 * tools registered so far. The registered map sits in a shared Ref, so each update diffs against
 * the previous result.
 */
package com.telsaria.mcp.server

import com.telsaria.mcp.server.util.ClientInfo

import io.modelcontextprotocol.kotlin.sdk.server.Server
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.types.Tool

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.FlowCollector

internal class ToolsCollector(
    private val session: ServerSession,
    private val registeredTools: Ref.ObjectRef<Map<String, Tool>>,
    private val transport: McpServerTransport,
    private val mcpServer: Server,
    private val sessionDeferred: CompletableDeferred<ServerSession>,
    private val sessionId: String
) : FlowCollector<List<DiscoveredTool>> {
    override suspend fun emit(updatedTools: List<DiscoveredTool>) {
        try {
            val clientInfo = session.clientVersion?.let {
                ClientInfo(it.name, it.version)
            }
            // The map is replaced only after the diff returns; if it throws, the earlier map stays
            // in place.
            registeredTools.element = transport.applyToolsDiff(
                mcpServer,
                registeredTools.element,
                updatedTools,
                sessionDeferred,
                clientInfo
            )
        } catch (e: Exception) {
            // Closed connections go to debug; other errors are logged at warn with only their
            // message, not the stack trace.
            if (e.isClosedConnectionException()) {
                LOG.debug("Client disconnected during tools update for session $sessionId: ${e.message}")
            } else {
                LOG.warn("Error updating tools for session $sessionId: ${e.message}")
            }
        }
    }
}
