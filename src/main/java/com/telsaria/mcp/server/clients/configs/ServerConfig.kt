package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

/**
 * The entry a client's config file holds for this plug-in's MCP server; each client has its own shape.
 */
@Serializable
abstract class ServerConfig
