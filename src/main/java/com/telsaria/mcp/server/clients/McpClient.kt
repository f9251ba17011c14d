/*
 * Reads and writes a client application's config file so that it holds an entry for the MCP
 * server. Subclasses supply the entry and may change the key of the servers section.
 * updateServerConfig merges the entry into the file, and existingConfigs reads the entries back;
 * both choose JSON, TOML or YAML by file extension. isConfigured and isPortCorrect check the file
 * against the port McpServerService reports at each call.
 */
package com.telsaria.mcp.server.clients

import com.intellij.openapi.vfs.VfsUtil
import com.moandjiezana.toml.Toml
import com.moandjiezana.toml.TomlWriter
import com.telsaria.mcp.server.McpServerService
import com.telsaria.mcp.server.clients.configs.ExistingConfig
import com.telsaria.mcp.server.clients.configs.JsonExistingConfig
import com.telsaria.mcp.server.clients.configs.ServerConfig
import com.telsaria.mcp.server.clients.configs.YamlExistingConfig
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import org.yaml.snakeyaml.Yaml

/**
 * An MCP client (an AI agent or editor) whose config file can hold an entry for this plug-in's MCP server, which
 * listens on 127.0.0.1 at the port of the MCP server settings.
 *
 * The entry sits under [mcpServersKey] with the name [PRODUCT_SPECIFIC_SERVER_KEY]; JSON files are the default,
 * `.toml` and `.yaml`/`.yml` files are read and written in their own format.
 */
abstract class McpClient(val mcpClientInfo: McpClientInfo, val configPath: Path) {

    /** The server's SSE address. */
    val sseUrl: String get() = "http://127.0.0.1:${port()}/sse"

    /** The server's Streamable HTTP address. */
    val streamableHttpUrl: String get() = "http://127.0.0.1:${port()}/stream"

    /** The entry this client gets for the server. */
    abstract fun getSSEConfig(): ServerConfig

    /** The key of the config file's object that holds the servers. */
    open fun mcpServersKey(): String = "mcpServers"

    fun createServerConfig(): ServerConfig = getSSEConfig()

    /** Writes the server's entry into the config file. */
    open fun configure() {
        configureConfigFile()
    }

    open fun configureConfigFile() {
        updateServerConfig(getSSEConfig())
    }

    /** Clients that keep an enabled flag in their entry turn it on; the others have nothing to do. */
    open fun enable() {}

    /** Clients that keep an enabled flag in their entry turn it off; the others have nothing to do. */
    open fun disable() {}

    /** True when the config file has the server's entry, false when not, null when the file can't be read. */
    fun isConfigured(): Boolean? {
        // A missing file means not configured. A file that fails to parse gives null through
        // runCatching instead of throwing.
        if (!Files.isRegularFile(configPath)) return false
        return runCatching { existingConfigs().any { it.name == PRODUCT_SPECIFIC_SERVER_KEY } }.getOrNull()
    }

    /** False when the server's entry points at another port than the server's. */
    fun isPortCorrect(): Boolean {
        // An unreadable file, a missing entry or an entry without a URL all count as correct, so
        // only a URL with another port is flagged.
        val entry = runCatching { existingConfigs().firstOrNull { it.name == PRODUCT_SPECIFIC_SERVER_KEY } }.getOrNull()
            ?: return true
        val url = entry.url ?: return true
        return url.contains(":${port()}/")
    }

    /** Puts [config] as the server's entry into the config file (the rest of the file is kept). */
    fun updateServerConfig(config: ServerConfig) {
        configPath.parent?.let { Files.createDirectories(it) }
        // The serializer is looked up from the runtime class of config, so fields a subclass of
        // ServerConfig adds are encoded too.
        val entry = Json.encodeToJsonElement(serializer(config.javaClass), config)
        val text = when (format()) {
            Format.TOML -> {
                val root = readToml().toMutableMap()
                // TOML keeps servers as a table keyed by name. An existing entry of that name is
                // replaced, and other servers stay.
                @Suppress("UNCHECKED_CAST")
                val servers = (root[mcpServersKey()] as? Map<String, Any?>)?.toMutableMap() ?: mutableMapOf()
                servers[PRODUCT_SPECIFIC_SERVER_KEY] = toPlain(entry)
                root[mcpServersKey()] = servers
                TomlWriter().write(root)
            }
            Format.YAML -> {
                val root = readYaml().toMutableMap()
                // YAML keeps servers as a list of maps with a name field. The old entry is
                // removed, and the new one, with name first, is appended at the end.
                @Suppress("UNCHECKED_CAST")
                val servers = (root[mcpServersKey()] as? List<Any?>)?.toMutableList() ?: mutableListOf()
                servers.removeIf { (it as? Map<*, *>)?.get("name") == PRODUCT_SPECIFIC_SERVER_KEY }
                servers.add(linkedMapOf<String, Any?>("name" to PRODUCT_SPECIFIC_SERVER_KEY) + (toPlain(entry) as Map<String, Any?>))
                root[mcpServersKey()] = servers
                Yaml().dump(root)
            }
            Format.JSON -> {
                val root = readJson().toMutableMap()
                // JSON keeps servers as an object keyed by name. Replacing a key keeps its
                // position; a new key goes last.
                val servers = (root[mcpServersKey()] as? JsonObject)?.toMutableMap() ?: mutableMapOf()
                servers[PRODUCT_SPECIFIC_SERVER_KEY] = entry
                root[mcpServersKey()] = JsonObject(servers)
                PRETTY_JSON.encodeToString(JsonObject.serializer(), JsonObject(root))
            }
        }
        Files.writeString(configPath, text)
        // Asks the IDE to re-read the file asynchronously. findFile with refresh on also locates a
        // file that was just created.
        VfsUtil.markDirtyAndRefresh(true, false, false, VfsUtil.findFile(configPath, true))
    }

    /** The server entries the config file holds now. */
    protected fun existingConfigs(): List<ExistingConfig> = when (format()) {
        Format.JSON -> (readJson()[mcpServersKey()] as? JsonObject).orEmpty().map { (name, value) ->
            LENIENT_JSON.decodeFromJsonElement(JsonExistingConfig.serializer(), value).also { it.name = name }
                .let { if (it.url == null) JsonExistingConfig(url = urlOf(value)).also { c -> c.name = name } else it }
        }
        Format.TOML -> (readToml()[mcpServersKey()] as? Map<*, *>).orEmpty().map { (name, value) ->
            JsonExistingConfig(url = (value as? Map<*, *>)?.get("url") as? String).also { it.name = name as? String }
        }
        Format.YAML -> (readYaml()[mcpServersKey()] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map {
            YamlExistingConfig(name = it["name"] as? String, url = it["url"] as? String, type = it["type"] as? String)
        }
    }

    private fun urlOf(entry: JsonElement): String? =
        (entry as? JsonObject)?.values?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }?.firstOrNull { it.startsWith("http") }

    private enum class Format { JSON, YAML, TOML }

    /**
     * The extension after the last dot decides, case-sensitively: mcp.yml is YAML, while
     * config.TOML and a name without a dot fall back to JSON.
     */
    private fun format(): Format = when (configPath.fileName.toString().substringAfterLast('.', "")) {
        "toml" -> Format.TOML
        "yaml", "yml" -> Format.YAML
        else -> Format.JSON
    }

    /**
     * A missing or blank file reads as null, which the readers below turn into an empty map.
     */
    private fun readText(): String? = if (Files.isRegularFile(configPath)) Files.readString(configPath).takeIf { it.isNotBlank() } else null

    private fun readJson(): Map<String, JsonElement> = readText()?.let { LENIENT_JSON.parseToJsonElement(it).jsonObject } ?: emptyMap()

    private fun readToml(): Map<String, Any?> = readText()?.let { Toml().read(it).toMap() } ?: emptyMap()

    @Suppress("UNCHECKED_CAST")
    private fun readYaml(): Map<String, Any?> = readText()?.let { Yaml().load<Any?>(it) as? Map<String, Any?> } ?: emptyMap()

    /**
     * Turns JSON into plain values for the TOML and YAML writers. Quoted strings stay strings.
     * Other primitives become Boolean or Long when they parse and otherwise stay text: true gives
     * true, 42 gives 42L, and 1.5 gives "1.5".
     */
    private fun toPlain(element: JsonElement): Any? = when (element) {
        is JsonObject -> element.mapValues { toPlain(it.value) }
        is kotlinx.serialization.json.JsonArray -> element.map { toPlain(it) }
        is kotlinx.serialization.json.JsonNull -> null
        is JsonPrimitive -> if (element.isString) element.content else element.content.toBooleanStrictOrNull() ?: element.content.toLongOrNull() ?: element.content
    }

    /**
     * Read on every call, so the URLs and the port check follow the server's current port.
     */
    private fun port(): Int = McpServerService.getInstance().getActualPort()

    override fun toString(): String = "$mcpClientInfo: $configPath"

    companion object {
        /** The name of this plug-in's entry among a client's servers. */
        const val PRODUCT_SPECIFIC_SERVER_KEY = "amplicode"

        private val LENIENT_JSON = Json { ignoreUnknownKeys = true; isLenient = true; allowComments = true; allowTrailingComma = true }
        private val PRETTY_JSON = Json { prettyPrint = true }
    }
}
