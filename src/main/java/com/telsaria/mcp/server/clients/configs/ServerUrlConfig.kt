package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable

/**
 * An entry that names the server's URL "serverUrl".
 */
@Serializable
class ServerUrlConfig(val serverUrl: String) : ServerConfig()
