package com.telsaria.mcp.server

import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCMessage

/**
 * Holds parsed client messages and whether they were a batch.
 */
internal data class ParsedMessages(val messages: List<JSONRPCMessage>, val isBatch: Boolean)
