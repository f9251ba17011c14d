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

internal class ClineClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.CLINE, scope), configPath) {

  override fun getSSEConfig(): ServerConfig {
    return UrlTypeConfig(sseUrl, "sse")
  }

  companion object {
    /**
     * McpClientDetector resolves this under the home folder on every system.
     */
    const val GLOBAL_CONFIG_UNIX_PATH = ".cline/data/settings/cline_mcp_settings.json"
  }
}
