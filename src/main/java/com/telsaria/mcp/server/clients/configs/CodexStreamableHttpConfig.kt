/*
 * Serializable ServerConfig subtype whose only data is a required URL string.
 */
package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

@Serializable
class CodexStreamableHttpConfig(
    val url: String,
) : ServerConfig()
