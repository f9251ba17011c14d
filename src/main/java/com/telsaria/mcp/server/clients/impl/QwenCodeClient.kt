/*
 * Describes one client kind to the McpClient base: its Name, the server entry written into its
 * config, and its config file.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.QwenSSEConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class QwenCodeClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.QWEN_CODE, scope), configPath) {

  override fun getSSEConfig(): ServerConfig {
    // This client's entry has its own class, QwenSSEConfig, which wraps sseUrl.
    return QwenSSEConfig(sseUrl)
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".qwen/settings.json"
  }
}
