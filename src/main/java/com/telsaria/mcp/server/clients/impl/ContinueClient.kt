/*
 * Adds this server to a YAML client config. The file is loaded with SnakeYAML and an SSE entry is
 * appended under "mcpServers" unless an entry with the same URL is already there. The file is then
 * rewritten using the indent step detected from the existing file. configure runs that update
 * inside a modal, non-cancellable blocking progress task, while configureConfigFile does the same
 * update without the progress UI. After writing, the IDE's virtual file for the path is refreshed.
 */
package com.telsaria.mcp.server.clients.impl

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.configs.ContinueSSEConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import com.telsaria.mcp.server.message.McpResourceBundle
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.TaskCancellation
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import java.io.OutputStreamWriter
import java.nio.file.Files
import java.nio.file.Path
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.representer.Representer

internal class ContinueClient(scope: McpClientInfo.Scope, configPath: Path)
  : McpClient(McpClientInfo(McpClientInfo.Name.CONTINUE, scope), configPath) {

  override fun configure() {
    val owner = ModalTaskOwner.guess()
    runWithModalProgressBlocking(
      owner,
      McpResourceBundle.message("autoconfigure.progress.title"),
      TaskCancellation.nonCancellable()
    ) {
      configureConfigFile()
    }
  }

  override fun configureConfigFile() {
    updateYamlConfig(McpClient.PRODUCT_SPECIFIC_SERVER_KEY, sseUrl)
  }

  private fun updateYamlConfig(serverName: String, serverUrl: String) {
    // The indent is measured before the file is overwritten, so the dump keeps the file's existing
    // indent step.
    val detectedIndent = detectYamlIndent()

    val loaderOptions = LoaderOptions().apply {
      // Raises the loader's code point limit to 10 * 1024 * 1024 = 10,485,760 so that larger
      // config files can still be parsed.
      codePointLimit = 10 * 1024 * 1024
    }

    val dumperOptions = DumperOptions().apply {
      defaultFlowStyle = DumperOptions.FlowStyle.BLOCK
      indent = detectedIndent
      indicatorIndent = detectedIndent
      // With indentWithIndicator and indicatorIndent equal to the indent step, each list dash is
      // indented under its parent key instead of sitting flush with it.
      indentWithIndicator = true
      isPrettyFlow = true
    }

    // SafeConstructor limits loading to standard YAML types such as maps, lists and scalars, which
    // matches the casts below.
    val snakeYaml = Yaml(SafeConstructor(loaderOptions), Representer(dumperOptions), dumperOptions)

    // A missing file, an empty document or a top-level value that is not a map all yield a new
    // empty map, and the file is then written from scratch.
    val config = (if (Files.exists(configPath)) {
      Files.newInputStream(configPath).use { input ->
        snakeYaml.load<Any?>(input) as? MutableMap<String, Any?>
      }
    } else null) ?: mutableMapOf()

    // An absent "mcpServers" key is created as an empty list; an existing value must already be a
    // list for the cast.
    val servers = config.getOrPut("mcpServers") { mutableListOf<Any>() } as MutableList<Any?>

    // Duplicates are matched by URL only, so an entry with this URL under any name leaves the file
    // untouched; every entry must be a map for this cast.
    val serverExists = servers.any { (it as Map<*, *>)["url"] == serverUrl }
    if (serverExists) {
      return
    }

    servers.add(
      mutableMapOf(
        "name" to serverName,
        "url" to serverUrl,
        "type" to "sse"
      )
    )

    // The whole map is serialized again, so YAML comments and any layout other than the indent are
    // not carried over.
    Files.newOutputStream(configPath).use { output ->
      OutputStreamWriter(output, Charsets.UTF_8).use { writer ->
        snakeYaml.dump(config, writer)
      }

      val vFile = VfsUtil.findFile(configPath, true)
      VfsUtil.markDirtyAndRefresh(true, false, false, vFile)
    }
  }

  /**
   * Example: lines indented 0, 4 and 8 spaces give 4. A missing file, a file with no indented
   * lines or a read failure falls back to 2. Tabs are not counted.
   */
  private fun detectYamlIndent(): Int {
    if (!Files.exists(configPath)) {
      return DEFAULT_YAML_INDENT
    }

    // Smallest non-zero leading-space count among the file's lines
    return runCatching {
      Files.newBufferedReader(configPath, Charsets.UTF_8).use { reader ->
        reader.lineSequence()
          .map { line -> line.takeWhile { it == ' ' }.length }
          .filter { it > 0 }
          .minOrNull()
      }
    }.getOrNull() ?: DEFAULT_YAML_INDENT
  }

  /**
   * Gives the same SSE URL that the YAML entry uses, with type "sse".
   */
  override fun getSSEConfig(): ServerConfig {
    return ContinueSSEConfig(sseUrl, "sse")
  }

  companion object {
    const val GLOBAL_CONFIG_UNIX_PATH = ".continue/config.yaml"
    private const val DEFAULT_YAML_INDENT = 2
  }
}
