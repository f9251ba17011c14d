package com.telsaria.mcp.server

import com.telsaria.mcp.server.util.ClientInfo
import com.telsaria.mcp.server.util.McpCallInfo
import com.telsaria.mcp.server.util.McpToolExecutionException
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.types.CallToolRequest
import io.modelcontextprotocol.kotlin.sdk.types.CallToolResult
import io.modelcontextprotocol.kotlin.sdk.types.TextContent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Handles a tool request in single-tool mode.
 *
 * A single generic wrapper tool takes a `tool_name` argument that selects the actual tool
 * to dispatch to.
 *
 * The flow is:
 * 1. Extract `tool_name` from the wrapper arguments
 * 2. Resolve the target tool from the registry
 * 3. Execute the resolved tool via [McpToolRegistry.executeTool]
 * 4. On error, return an error result
 *
 * @param transport the transport instance providing project resolution and argument coercion
 * @param toolNames the list of registered tool names for error messages
 * @param sessionDeferred the deferred server session used for project resolution
 * @param request the incoming tool request for the wrapper
 * @return wrapped [CallToolResult]
 */
suspend fun singleWrappedToolCall(
  transport: McpServerTransport,
  toolNames: List<String>,
  sessionDeferred: CompletableDeferred<ServerSession>,
  request: CallToolRequest,
): CallToolResult {
  try {
    val toolArgs = request.arguments ?: JsonObject(emptyMap())

    // Extract tool_name
    val toolName = (toolArgs["tool_name"] as? JsonPrimitive)?.content
      ?: throw McpToolExecutionException("Missing required parameter 'tool_name'")

    // Resolve the tool
    val tool = transport.toolRegistry.findTool(toolName)
      ?: throw McpToolExecutionException(
        "Unknown tool: '$toolName'. Available tools: ${toolNames.joinToString()}"
      )

    // Extract parameters for the target tool from the nested "parameters" object
    // Keys that belong to the wrapper itself — never forward these to the inner tool
    val callToolWrapperKeys = setOf("tool_name", "parameters", "projectPath")
    // Arguments may come nested under "parameters" or flat at the top level; an empty flat
    // remainder yields no parameters at all.
    val parametersObj = (toolArgs["parameters"] as? JsonObject)
      ?: toolArgs.filterKeys { it !in callToolWrapperKeys }.takeIf { it.isNotEmpty() }?.let { JsonObject(it) }
    // Each value is coerced against the target tool's input schema, so, for example, a string "5"
    // can match an integer field.
    val toolArguments = buildJsonObject {
      if (parametersObj != null) {
        val inputSchema = tool.inputSchema
        for ((key, value) in parametersObj) {
          put(key, transport.coerceToSchemaType(key, value, inputSchema))
        }
      }
      // Forward a top-level projectPath to the target tool
      toolArgs["projectPath"]?.let { put("projectPath", it) }
    }

    // Resolve project and build call info
    val serverSession = sessionDeferred.await()
    // The session must be awaited before resolving the project, since project lookup needs it.
    val project = transport.getProject(serverSession, request)
    val clientInfo = serverSession.clientVersion
      ?.let { ClientInfo(it.name, it.version) }
    // Call ids come from a shared counter, so each call gets a distinct id.
    val mcpCall = McpCallInfo(project, clientInfo, McpServerTransport.callId.getAndAdd(1))
    // Waits for external changes and indexing before the tool runs, so it sees up-to-date project
    // state.
    transport.awaitExternalChangesAndIndexing(project)

    // The guard avoids building the argument string when tracing is off.
    if (LOG.isTraceEnabled()) {
      LOG.trace("Single tool mode: calling '$toolName'. Arguments: $toolArguments")
    }

    // Execute the resolved tool
    val (resultText, structuredContent) = transport.toolRegistry.executeTool(tool, toolArguments, mcpCall)
    if (LOG.isTraceEnabled()) {
      // Only the first 300 characters of the result are logged.
      LOG.trace("Single tool mode: '$toolName' succeeded. Result: ${resultText.take(300)}")
    }
    return CallToolResult(content = listOf(TextContent(resultText)), isError = false, structuredContent = structuredContent)

  } catch (e: McpToolExecutionException) {
    // Expected tool failures go back to the client as error results, with any structured content
    // kept.
    LOG.info("Single tool mode error: ${e.message}")
    return CallToolResult(
      content = listOf(TextContent(e.message ?: "Tool execution failed")),
      isError = true,
      structuredContent = e.structureContent,
    )
  } catch (tce: TimeoutCancellationException) {
    // Caught before the broader cancellation handler because a timeout is a subtype of
    // cancellation.
    val errorMessage = "Single tool mode: tool call timed out: ${tce.message}"
    if (LOG.isTraceEnabled()) {
      LOG.trace(errorMessage)
    }
    return CallToolResult(
      content = listOf(TextContent(errorMessage)),
      isError = true
    )
  } catch (ce: CancellationException) {
    // Cancellation is turned into an error result here rather than rethrown.
    return  CallToolResult(
      content = listOf(TextContent("Single tool mode: tool call cancelled: ${ce.message}")),
      isError = true
    )
  } catch (e: Throwable) {
    // Any other failure is logged as an error but still answered, so the client always gets a
    // result.
    LOG.error("Single tool mode: unexpected error", e)
    return CallToolResult(
      content = listOf(TextContent(e.message ?: "Unknown error")),
      isError = true
    )
  }
}
