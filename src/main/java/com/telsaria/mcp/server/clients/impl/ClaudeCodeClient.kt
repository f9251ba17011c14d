/*
 * Describes one client kind to the McpClient base: its Name, the server entry written into its
 * config, and its config file.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.UrlTypeConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class ClaudeCodeClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.CLAUDE_CODE, scope), configPath) {

  override fun getSSEConfig(): ServerConfig {
    // Unlike the "sse" entries of several other clients, this entry points at streamableHttpUrl
    // with type "http".
    return UrlTypeConfig(streamableHttpUrl, "http")
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".claude.json"
  }
}
