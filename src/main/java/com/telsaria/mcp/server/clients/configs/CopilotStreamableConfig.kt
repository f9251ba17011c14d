/*
 * Serializable ServerConfig subtype pairing a required URL with a required type string.
 */
package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

@Serializable
class CopilotStreamableConfig(val url: String, val type: String): ServerConfig()
