package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

/**
 * An entry with the server's URL and the transport type the client names it by.
 */
@Serializable
class UrlTypeConfig(val url: String, val type: String) : ServerConfig()
