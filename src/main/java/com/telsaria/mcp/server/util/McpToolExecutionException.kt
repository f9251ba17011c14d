package com.telsaria.mcp.server.util

import kotlinx.serialization.json.JsonObject

/**
 * Exception that signals a tool-level error during execution.
 */
class McpToolExecutionException(
    message: String,
    val structureContent: JsonObject? = null
) : Exception(message)
