/*
 * Serializable ServerConfig subtype that holds nothing but a required URL string.
 */
package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

@Serializable
class CursorSSEConfig(val url: String): ServerConfig()
