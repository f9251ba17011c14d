@file:JvmName("McpServerServiceKt")

package com.telsaria.mcp.server

/**
 * Constant name of the auth token, shared across files at package level.
 */
const val AMPL_MCP_AUTH_TOKEN: String = "AMPL-MCP-Auth-Token"

/**
 * Name of the request header (and request meta key) that tells which open project a call applies to.
 */
const val AMPL_MCP_SERVER_PROJECT_PATH: String = "AMPL_MCP_SERVER_PROJECT_PATH"
