package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

/**
 * Qwen SSE configuration
 */
@Serializable
class QwenSSEConfig(
    val url: String,
) : ServerConfig()
