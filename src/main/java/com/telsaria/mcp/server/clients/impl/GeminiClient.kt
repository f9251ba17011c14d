/*
 * Describes this server to Gemini by the inherited streamable HTTP URL rather than the SSE URL,
 * with the servers key and file handling left to the base class.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.GeminiStreamableHttpConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class GeminiClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.GEMINI, scope), configPath) {

  override fun getSSEConfig(): ServerConfig {
    return GeminiStreamableHttpConfig(streamableHttpUrl)
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".gemini/settings.json"
  }
}
