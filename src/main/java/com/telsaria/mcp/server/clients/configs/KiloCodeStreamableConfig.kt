package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

/**
 * Kilo Code Streamable configuration
 */
@Serializable
class KiloCodeStreamableConfig(
    val url: String,
    val type: String,
    val disabled: Boolean = false,
) : ServerConfig()
