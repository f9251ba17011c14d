package com.telsaria.mcp.server

import com.intellij.openapi.diagnostic.Logger

/**
 * Logger instance named after McpToolRegistry.
 */
private val LOG = Logger.getInstance(McpToolRegistry::class.java)
