/*
 * Targets Copilot's config by overriding the servers key to "servers" and describing this server
 * by its streamable HTTP URL with type "streamableHttp", not by the SSE URL.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.CopilotStreamableConfig
import java.nio.file.Path

internal class CopilotClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.COPILOT, scope), configPath) {

  override fun mcpServersKey(): String {
    return "servers"
  }

  override fun getSSEConfig(): CopilotStreamableConfig {
    return CopilotStreamableConfig(streamableHttpUrl, "streamableHttp")
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".config/github-copilot/intellij/mcp.json"
  }
}
