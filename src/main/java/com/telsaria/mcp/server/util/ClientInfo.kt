package com.telsaria.mcp.server.util

/**
 * Name and version an MCP client reported when its session was initialized.
 */
data class ClientInfo(val name: String, val version: String)
