/*
 * Runs one MCP tool call and turns every outcome into a CallToolResult. It waits for the session,
 * resolves the project and client, waits for external changes and indexing, and then hands the
 * arguments to the tool registry. Nothing is thrown to the caller: tool errors, timeouts,
 * cancellations and any other failure each become a result with isError set.
 */
package com.telsaria.mcp.server

import com.telsaria.mcp.server.util.ClientInfo
import com.telsaria.mcp.server.util.McpCallInfo
import com.telsaria.mcp.server.util.McpToolExecutionException

import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.types.CallToolRequest
import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult
import io.modelcontextprotocol.kotlin.sdk.types.TextContent
import io.modelcontextprotocol.kotlin.sdk.types.Tool

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.serialization.json.JsonObject

class ToolCallHandler(
    private val sessionDeferred: CompletableDeferred<ServerSession>,
    private val transport: McpServerTransport,
    private val discoveredTool: DiscoveredTool,
    private val tool: Tool
) {

    suspend operator fun invoke(request: CallToolRequest): CallToolResult {
        return try {
            // Suspends until the session deferred is completed, so this handler can exist before
            // its session does.
            val session = sessionDeferred.await()
            val project = transport.getProject(session, request)
            val clientInfo = session.clientVersion?.let {
                ClientInfo(it.name, it.version)
            }

            // getAndAdd takes the shared counter's current value and advances it by one, so each
            // call gets its own id.
            val mcpCallInfo = McpCallInfo(project, clientInfo, McpServerTransport.callId.getAndAdd(1))
            transport.awaitExternalChangesAndIndexing(project)

            // Missing arguments are treated as an empty JSON object, so tools always receive an
            // object.
            val arguments = request.arguments ?: JsonObject(emptyMap())

            if (LOG.isTraceEnabled) {
                LOG.trace("Start calling tool '${discoveredTool.name}'. Arguments: $arguments")
            }

            val resultText =
                transport.toolRegistry.executeTool(discoveredTool, arguments, mcpCallInfo)

            if (LOG.isTraceEnabled) {
                LOG.trace("Tool call successful '${discoveredTool.name}'. Result: ${resultText.first.take(300)}")
            }

            // The pair's first element becomes the single text content, and its second is passed
            // on as the third argument.
            CallToolResult(content = listOf(TextContent(resultText.first)), isError = false, resultText.second)
        } catch (toolError: McpToolExecutionException) {
            LOG.info("Tool ${discoveredTool.name} returned error: ${toolError.message}")
            CallToolResult(
                content = listOf(TextContent(toolError.message ?: "Tool execution failed")),
                isError = true,
                structuredContent = toolError.structureContent
            )
        } catch (tce: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so this clause
            // must stay before the next one, or timeouts would be reported as cancellations.
            val message = "Calling of tool '${tool.name}' has been timed out: ${tce.message}"
            if (LOG.isTraceEnabled) {
                LOG.trace(message)
            }
            CallToolResult(content = listOf(TextContent(message)), isError = true)
        } catch (ce: CancellationException) {
            // Any other cancellation is reported to the client as an error result.
            CallToolResult(
                content = listOf(TextContent("Calling of tool '${tool.name}' has been cancelled: ${ce.message}")),
                isError = true
            )
        } catch (e: Throwable) {
            LOG.error("Failed to determine project for MCP tool call by provided arguments", e)
            // Any other failure becomes an error result carrying the exception's message, or
            // "Unknown error" when it has none.
            CallToolResult(content = listOf(TextContent(e.message ?: "Unknown error")), isError = true)
        }
    }

}
