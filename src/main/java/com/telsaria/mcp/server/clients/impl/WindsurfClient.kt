/*
 * Describes one client kind to the McpClient base: its Name, the server entry written into its
 * config, and its config file.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.ServerUrlConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class WindsurfClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.WINDSURF, scope), configPath) {

  override fun getSSEConfig(): ServerConfig {
    // The entry names the address serverUrl and has no type field, so sseUrl goes into
    // ServerUrlConfig rather than UrlTypeConfig.
    return ServerUrlConfig(sseUrl)
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".codeium/mcp_config.json"
  }
}
