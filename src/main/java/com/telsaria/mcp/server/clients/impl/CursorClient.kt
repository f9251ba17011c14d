/*
 * Describes this server to Cursor as an SSE entry built from the inherited sseUrl alone, leaving
 * the servers key and file handling to the base class.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.CursorSSEConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import java.nio.file.Path

internal class CursorClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.CURSOR, scope), configPath) {

  override fun getSSEConfig(): ServerConfig {
    return CursorSSEConfig(sseUrl)
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".cursor/mcp.json"
  }
}
