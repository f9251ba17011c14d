/*
 * Configures Kilo Code in two files: the one given to the constructor, whose servers key defaults
 * to "mcp", and a legacy settings file under the user home that uses "mcpServers". configure,
 * enable and disable act on the main file first, then repeat the action through a second instance
 * built for the legacy path. The legacy step only runs when that path is a regular file. The
 * legacy instance has key "mcpServers", so it never recurses further.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.KiloCodeStreamableConfig
import com.intellij.openapi.util.io.FileUtil
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

internal class KiloCodeClient(
  scope: McpClientInfo.Scope,
  configPath: Path,
  private val serversKey: String = "mcp"
) : McpClient(
  McpClientInfo(
    McpClientInfo.Name.KILO_CODE,
    scope = scope
  ),
  configPath
) {
  override fun configure() {
    super.configure()
    if (serversKey != "mcpServers") {
      withLegacyClient { it.configure() }
    }
  }

  /**
   * Nothing is changed, including the legacy file, unless isConfigured() returns exactly true; a
   * false or null result skips the whole update.
   */
  override fun disable() {
    if (isConfigured() == true) {
      updateServerConfig(buildSSEConfig(false))
      if (serversKey != "mcpServers") {
        withLegacyClient { it.disable() }
      }
    }
  }

  override fun enable() {
    if (isConfigured() == true) {
      updateServerConfig(buildSSEConfig(true))
      if (serversKey != "mcpServers") {
        withLegacyClient { it.enable() }
      }
    }
  }

  private fun withLegacyClient(action: (client: KiloCodeClient) -> Unit) {
    // The leading ~ is expanded to the user home, and the legacy instance inherits this client's
    // scope.
    val legacyPath = Paths.get(FileUtil.expandUserHome("~/.kilocode/globalStorage/kilocode.kilo-code/settings/mcp_settings.json"))

    if (Files.exists(legacyPath)) {
      if (Files.isRegularFile(legacyPath)) {
        val legacyClient = KiloCodeClient(
          scope = mcpClientInfo.scope,
          configPath = legacyPath,
          serversKey = "mcpServers"
        )
        action(legacyClient)
      }
    }
  }

  override fun mcpServersKey(): String {
    return serversKey
  }

  override fun getSSEConfig(): KiloCodeStreamableConfig {
    return buildSSEConfig(true)
  }

  private fun buildSSEConfig(enabled: Boolean): KiloCodeStreamableConfig {
    // Key "mcp" gives type "remote", and any other key, such as the legacy "mcpServers", gives
    // "streamable-http". The third argument receives !enabled, so disabling passes true.
    return if (serversKey == "mcp") {
      KiloCodeStreamableConfig(streamableHttpUrl, "remote", !enabled)
    }
    else {
      KiloCodeStreamableConfig(streamableHttpUrl, "streamable-http", !enabled)
    }
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".config/kilo/kilo.json"
  }
}
