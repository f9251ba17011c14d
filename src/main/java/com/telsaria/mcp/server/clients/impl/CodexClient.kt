/*
 * Describes one client kind to the McpClient base: the key its servers sit under, the server
 * entry, and the config file.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.CodexStreamableHttpConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class CodexClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.CODEX, scope), configPath) {

  /** Codex keeps its servers in config.toml under "mcp_servers". */
  override fun mcpServersKey(): String = "mcp_servers"

  override fun getSSEConfig(): ServerConfig {
    // This client gets its own entry class, which is built from streamableHttpUrl rather than
    // sseUrl.
    return CodexStreamableHttpConfig(streamableHttpUrl)
  }

  companion object {
    /**
     * A TOML file under the home folder, resolved the same way on every system.
     */
    const val GLOBAL_CONFIG_UNIX_PATH = ".codex/config.toml"
  }
}
