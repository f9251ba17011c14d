/*
 * Registers this server with OpenCode under the "mcp" key, overriding the base key, as an entry
 * pairing the SSE URL with type "remote".
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.OpenCodeSSEConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class OpenCodeClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.OPEN_CODE, scope), configPath) {

  override fun mcpServersKey(): String {
    return "mcp"
  }

  override fun getSSEConfig(): ServerConfig {
    return OpenCodeSSEConfig(sseUrl, "remote")
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".config/opencode/opencode.json"
  }
}
