/*
 * Serializable ServerConfig subtype that holds only a server's HTTP URL.
 */
package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

@Serializable
class GeminiStreamableHttpConfig(
    val httpUrl: String,
) : ServerConfig()
