package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

/**
 * Open Code SSE configuration
 */
@Serializable
class OpenCodeSSEConfig(
    val url: String,
    val type: String,
) : ServerConfig()
