/*
 * Describes one client kind to the McpClient base: the key its servers sit under, the server
 * entry, and the config file.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.UrlTypeConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class VSCodeClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.VSCODE, scope), configPath) {

  /** mcp.json of VS Code keeps its entries under "servers". */
  override fun mcpServersKey(): String = "servers"

  override fun getSSEConfig(): ServerConfig {
    return UrlTypeConfig(sseUrl, "sse")
  }

  companion object {
    /**
     * Used only on systems other than macOS and Windows; on those two, McpClientDetector builds
     * the path from the settings folder plus Code/User/mcp.json.
     */
    const val GLOBAL_CONFIG_UNIX_PATH = ".config/Code/User/mcp.json"
  }
}
