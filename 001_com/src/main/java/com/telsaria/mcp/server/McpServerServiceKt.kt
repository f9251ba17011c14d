@file:JvmName("McpServerServiceKt")

package com.telsaria.mcp.server

import com.intellij.openapi.diagnostic.Logger

/**
 * Module-wide logger registered under McpServerService's class.
 */
internal val LOG: Logger = Logger.getInstance(McpServerService::class.java)

/**
 * Constant name of the auth token, shared across files at package level.
 */
const val AMPL_MCP_AUTH_TOKEN: String = "AMPL-MCP-Auth-Token"
