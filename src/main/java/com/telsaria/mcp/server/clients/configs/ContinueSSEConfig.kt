/*
 * Serializable ServerConfig subtype holding a required URL plus a required type string.
 */
package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

@Serializable
class ContinueSSEConfig(val url: String, val type: String): ServerConfig()
