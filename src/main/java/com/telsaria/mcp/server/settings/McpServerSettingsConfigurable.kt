/*
 * Builds the IDE settings page for the MCP server and carries its changes over to the running
 * server and to MCP clients. createPanel binds the enable checkbox, port field and two tool
 * options to McpServerSettings state, and one shared predicate built from the enable checkbox
 * hides or shows every other row. Each detected client, and on Windows each WSL client found by a
 * scan, gets a row from clientRow, whose status icons read a per-row ClientRowState. Copy actions
 * turn Stdio or Http entries into JSON, YAML or TOML text through the Configuration enum and put
 * it on the clipboard. apply compares settings before and after super.apply to pick between
 * starting, stopping or restarting the server and refreshing its tools.
 */
package com.telsaria.mcp.server.settings

import com.charleskorn.kaml.PolymorphismStyle
import com.charleskorn.kaml.SingleLineStringStyle
import com.charleskorn.kaml.Yaml
import com.charleskorn.kaml.YamlConfiguration
import com.telsaria.mcp.server.McpServerService
import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientDetector
import com.telsaria.mcp.server.createStdioMcpServerCommandLine
import com.telsaria.mcp.server.message.McpResourceBundle
import com.telsaria.mcp.server.toolkitWelcome.WslMirroredModeRunner
import com.telsaria.mcp.server.util.McpserverIcons
import com.telsaria.mcp.server.util.isPortAvailable
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.DslConfigurableBase
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBOptionButton
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.and
import com.intellij.ui.layout.not
import com.intellij.util.ui.ColorizeProxyIcon
import com.intellij.util.ui.TextTransferable
import com.moandjiezana.toml.TomlWriter
import java.awt.event.ActionEvent
import java.nio.file.Path
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JComponent
import kotlin.io.path.extension
import kotlin.reflect.full.starProjectedType
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.serializer
import org.jetbrains.ide.RestService

/**
 * Combines the Kotlin UI DSL panel with a searchable identity: getId returns the companion ID and
 * getDisplayName the bundle name.
 */
class McpServerSettingsConfigurable : DslConfigurableBase(), SearchableConfigurable {
    /**
     * Assigned only while createPanel builds the Windows WSL rows. Until then updateWslArea
     * returns early and renders nothing.
     */
    private var wslPlaceholder: Placeholder? = null

    /**
     * The settings state is read once, and every binding targets that object. The panel is built
     * first so that wslPlaceholder exists before the current scan state is drawn into it. A
     * listener is registered only when disposable is non-null, and it is tied to that disposable.
     */
    override fun createPanel(): DialogPanel {
        val settings = McpServerSettings.getState()
        val dialogPanel: DialogPanel = panel {
            // The first row's apply block creates this predicate, and every later visibleIf reuses
            // it. Rows are built in order, so the !! uses further down always find it set.
            var enabledCheckboxState: ValueComponentPredicate? = null
            row {
                checkBox(McpResourceBundle.message("enable.mcp.server"))
                    .bindSelected(settings::enableMcpServer)
                    .gap(RightGap.SMALL)
                    .apply {
                        // Starts from the stored value and follows every click, so dependent rows
                        // appear or vanish at once, before apply is pressed.
                        val valueProperty = ValueComponentPredicate(settings.enableMcpServer)
                        component.addActionListener {
                            valueProperty.set(component.isSelected)
                        }
                        enabledCheckboxState = valueProperty
                    }
                // The SSE URL is computed once, from the server's actual port, when the panel is
                // built. Editing the port field does not update this link.
                val url = createHttp(TransportType.SSE).url
                browserLink(McpResourceBundle.message("enabled.mcp.server.comment", url), url)
                    .visibleIf(enabledCheckboxState!!)
                label(McpResourceBundle.message("mcp.server.port"))
                    .gap(RightGap.SMALL)
                    .visibleIf(enabledCheckboxState!!)
                // The range 1..65535 limits input to valid TCP port numbers.
                intTextField(1..65535)
                    .bindIntText(settings::mcpServerPort)
                    .columns(18)
                    .visibleIf(enabledCheckboxState!!)
            }.bottomGap(BottomGap.SMALL)

            row {
                checkBox(McpResourceBundle.message("enable.mcp.server.output"))
                    .bindSelected(settings::enableStructuredToolOutput)
                    .gap(RightGap.SMALL)
                    .comment(McpResourceBundle.message("enable.mcp.server.output.comment"))
            }.bottomGap(BottomGap.SMALL).visibleIf(enabledCheckboxState!!)

            row {
                checkBox(McpResourceBundle.message("enable.mcp.server.single.tool.mode"))
                    .bindSelected(settings::singleToolMode)
                    .gap(RightGap.SMALL)
                    .comment(McpResourceBundle.message("enable.mcp.server.single.tool.mode.comment"))
            }.bottomGap(BottomGap.SMALL).visibleIf(enabledCheckboxState!!)

            group(McpResourceBundle.message("settings.client.group"), indent = false) {
                row {
                    comment(McpResourceBundle.message("settings.setup.description"))
                }

                indent {
                    // Clients are detected once per panel creation, so a client installed later
                    // appears only after the page is reopened.
                    McpClientDetector.detectGlobalMcpClients().forEach { mcpClient ->
                        val displayName = mcpClient.mcpClientInfo.displayName
                        // An unknown (null) configured status is shown as not configured.
                        val isConfigured = mcpClient.isConfigured() ?: false
                        // configure runs inside the button's action handler. On failure it logs
                        // and sets only the error flag, leaving the other status flags as they
                        // were. On success configured() updates all four flags.
                        clientRow(displayName, mcpClient, isConfigured, mcpClient.isPortCorrect()) { state, _ ->
                            runCatching { mcpClient.configure() }
                                .onFailure {
                                    Logger.getInstance(Panel::class.java).warn(it)
                                    state.failed()
                                }
                                .onSuccess {
                                    state.configured()
                                }
                        }
                    }

                    // The WSL section exists only on Windows. Its results area is an empty
                    // placeholder that updateWslArea fills later.
                    if (SystemInfo.isWindows) {
                        row {
                            label(McpResourceBundle.message("mcp.wsl.clients.title"))
                                .bold()
                        }.topGap(TopGap.SMALL)

                        row {
                            button(McpResourceBundle.message("mcp.wsl.scan.button")) {
                                // The scan's later states reach the page through the listener
                                // registered at the end of createPanel.
                                WslScanService.getInstance().startScan()
                            }
                        }

                        row {
                            wslPlaceholder = placeholder()
                        }
                    }
                }
            }.visibleIf(enabledCheckboxState!!)

            group(McpResourceBundle.message("mcp.settings.manual"), indent = false) {
                row {
                    comment(McpResourceBundle.message("mcp.settings.manual.comment"))
                }

                indent {
                    row {
                        // Each transport gets one option button: the main action copies JSON, and
                        // the drop-down offers YAML and TOML.
                        for (type in TransportType.entries) {
                            // Stdio is copied as a command line entry, the other transports as an HTTP URL
                            val action = object : AbstractAction(McpResourceBundle.message("mcp.settings.manual.copy", "JSON ${type.title}")) {
                                override fun actionPerformed(e: ActionEvent?) {
                                    if (type == TransportType.STDIO) copyStdio(Configuration.JSON, e) else copyHttp(type, Configuration.JSON, e)
                                }
                            }
                            cell(JBOptionButton(
                                action, arrayOf<Action>(
                                    object : AbstractAction(McpResourceBundle.message("mcp.settings.manual.copy", "YAML ${type.title}")) {
                                        override fun actionPerformed(e: ActionEvent?) {
                                            if (type == TransportType.STDIO) copyStdio(Configuration.YAML, e) else copyHttp(type, Configuration.YAML, e)
                                        }
                                    },
                                    object : AbstractAction(McpResourceBundle.message("mcp.settings.manual.copy", "TOML ${type.title}")) {
                                        override fun actionPerformed(e: ActionEvent?) {
                                            if (type == TransportType.STDIO) copyStdio(Configuration.TOML, e) else copyHttp(type, Configuration.TOML, e)
                                        }
                                    }
                                )
                            ).apply {
                                setAddSeparator(false)
                            })
                        }
                    }
                }
            }.visibleIf(enabledCheckboxState!!)
        }
        // Draws whatever scan state already exists, so a scan finished before the page opened
        // shows its results right away.
        if (SystemInfo.isWindows) {
            val wslService = WslScanService.getInstance()
            updateWslArea(wslService.state)
            disposable?.let { wslService.addListener(it, ::updateWslArea) }
        }
        return dialogPanel
    }

    /**
     * Replaces the placeholder's content on every state change. NotScanned clears it, Scanning
     * shows a label and a stop link, and Done shows one row per client or a no-clients note. Each
     * Done state builds fresh rows, so status changes made on an earlier set of rows are not
     * carried over.
     */
    private fun updateWslArea(state: WslScanService.State) {
        val placeholder = wslPlaceholder ?: return
        placeholder.component = when (val s = state) {
            is WslScanService.State.NotScanned -> null
            is WslScanService.State.Scanning -> panel {
                row {
                    label(McpResourceBundle.message("mcp.wsl.scan.searching"))
                        .gap(RightGap.SMALL)
                    link(McpResourceBundle.message("mcp.wsl.scan.stop")) { WslScanService.getInstance().cancelScan() }
                }
            }
            is WslScanService.State.Done -> panel {
                if (s.snapshot.rows.isEmpty()) {
                    row { comment(McpResourceBundle.message("mcp.wsl.scan.no.clients")) }
                } else {
                    s.snapshot.rows.forEach { wslClientRow(it) }
                }
            }
        }
    }

    /**
     * Adapts a scanned WSL client to clientRow. Configuration runs in the background, and the
     * button stays disabled until the completion callback runs, whether it succeeds or fails.
     */
    private fun Panel.wslClientRow(wslRow: WslClientRow) {
        val displayName = wslRow.displayName
        val client = wslRow.wslClient.client
        val isConfigured = wslRow.configured ?: false
        clientRow(displayName, client, isConfigured, wslRow.portMatches) { state, button ->
            if (wslRow.mirroredMode == false) {
                WslMirroredModeRunner.promptAndApply(
                    RestService.lastFocusedOrOpenedProject,
                    listOf(wslRow.wslClient.target)
                )
            }
            button.isEnabled = false
            WslScanService.getInstance().configureInBackground(wslRow) { success ->
                button.isEnabled = true
                if (success) {
                    state.configured()
                } else {
                    state.failed()
                }
            }
        }
    }

    /**
     * Builds one client row with its own fresh ClientRowState, so one row's status never affects
     * another. onConfigure receives both the state and the button, so callers can update status
     * and enablement.
     */
    private fun Panel.clientRow(
        displayName: String,
        mcpClient: McpClient,
        isConfigured: Boolean,
        portMatches: Boolean,
        onConfigure: (ClientRowState, JBOptionButton) -> Unit
    ) {
        val state = ClientRowState(
            ValueComponentPredicate(isConfigured),
            ValueComponentPredicate(portMatches),
            ValueComponentPredicate(false),
            ValueComponentPredicate(false)
        )
        val path = mcpClient.configPath
        // Picks the copy format from the config file extension with an exact, case-sensitive
        // match. For example, config.toml offers TOML, while config.YAML or a file with no
        // extension falls through to JSON.
        val configurations = when (path.extension) {
            "yml" -> listOf(Configuration.YAML)
            "yaml" -> listOf(Configuration.YAML)
            "toml" -> listOf(Configuration.TOML)
            else -> listOf(Configuration.JSON)
        }
        row {
            text(displayName)
        }.topGap(TopGap.SMALL)
        row {
            // lateinit is needed because the action object is created before the button exists. It
            // is assigned in apply below, before any click can happen.
            lateinit var jbButton: JBOptionButton
            cell(JBOptionButton(
                object : AbstractAction(McpResourceBundle.message("autoconfigure.mcp.server")) {
                    override fun actionPerformed(e: ActionEvent?) {
                        onConfigure(state, jbButton)
                    }
                },
                arrayOf<Action>(
                    object : AbstractAction(McpResourceBundle.message("open.settings.json")) {
                        override fun actionPerformed(e: ActionEvent?) {
                            openFileInEditor(path)
                        }
                    },
                    *configurations.map { config ->
                        object : AbstractAction(McpResourceBundle.message("copy.mcp.server.configuration", config.name)) {
                            override fun actionPerformed(e: ActionEvent?) {
                                // The server config is created at click time, not when the row is
                                // built. outerKey nests the entry under the client's own servers
                                // key.
                                copyConfig(mcpClient.createServerConfig(), config, e, outerKey = mcpClient.mcpServersKey())
                            }
                        }
                    }.toTypedArray()
                )
            ).apply {
                jbButton = this
                setAddSeparator(false)
            })

            // Five icon-and-text pairs, each shown by its own condition. For example, a client
            // that is configured but has the wrong port shows only the port error. After a
            // successful autoconfigure, all flags become true and the restart hint replaces the
            // "configured" pair. The error pair can appear next to any of the others.
            icon(McpserverIcons.Expui.StatusEnabled).gap(RightGap.SMALL)
                .visibleIf(state.isConfigured and state.isPortCorrect and !state.autoconfiguredPressed)
            text(McpResourceBundle.message("mcp.server.configured"))
                .visibleIf(state.isConfigured and state.isPortCorrect and !state.autoconfiguredPressed)

            icon(McpserverIcons.Expui.StatusEnabled).gap(RightGap.SMALL)
                .visibleIf(state.autoconfiguredPressed)
            text(McpResourceBundle.message("mcp.server.client.restart.info.settings"))
                .visibleIf(state.autoconfiguredPressed)

            icon(ColorizeProxyIcon.Simple(McpserverIcons.Expui.StatusDisabled, JBColor.GRAY))
                .gap(RightGap.SMALL)
                .visibleIf(!state.isConfigured)
            comment(McpResourceBundle.message("mcp.server.not.configured"))
                .visibleIf(!state.isConfigured)

            icon(AllIcons.General.Error)
                .gap(RightGap.SMALL)
                .visibleIf(state.isConfigured and !state.isPortCorrect)
            comment(McpResourceBundle.message("mcp.server.configured.port.invalid"))
                .visibleIf(state.isConfigured and !state.isPortCorrect)

            icon(AllIcons.General.Error).gap(RightGap.SMALL)
                .visibleIf(state.errorDuringConfiguration)
            comment(McpResourceBundle.message("mcp.server.client.autoconfig.error"))
                .visibleIf(state.errorDuringConfiguration)
        }
    }

    /**
     * Holds the four visibility flags for one client row. configured() clears the error and sets
     * the other three. failed() only raises the error, so whatever status was shown before stays
     * visible beside it.
     */
    private class ClientRowState(
        val isConfigured: ValueComponentPredicate,
        val isPortCorrect: ValueComponentPredicate,
        val autoconfiguredPressed: ValueComponentPredicate,
        val errorDuringConfiguration: ValueComponentPredicate,
    ) {
        fun configured() {
            errorDuringConfiguration.set(false)
            isConfigured.set(true)
            isPortCorrect.set(true)
            autoconfiguredPressed.set(true)
        }

        fun failed() {
            errorDuringConfiguration.set(true)
        }
    }

    /**
     * When no serializer is passed, one is found by reflection from the value's runtime class, so
     * value must then be non-null. The text is copied first, and a balloon appears only when an
     * event is present.
     */
    private fun <T> copyConfig(value: T, configuration: Configuration, e: ActionEvent?, serializer: SerializationStrategy<in T> = serializer(value!!::class.starProjectedType), outerKey: String? = null) {
        CopyPasteManager.getInstance().setContents(TextTransferable(configuration.getString(value, serializer, outerKey = outerKey)))
        e?.let { e.showCopiedBalloon(configuration) }
    }

    /**
     * The private Http class is passed its own generated serializer rather than relying on
     * reflection.
     */
    private fun copyHttp(type: TransportType, configuration: Configuration, e: ActionEvent?) {
        copyConfig(createHttp(type), configuration, e, Http.serializer())
    }

    /**
     * The stdio entry is rebuilt on every click, so it reflects the server's current actual port.
     */
    private fun copyStdio(configuration: Configuration, e: ActionEvent?) {
        copyConfig(createStdioServerJsonEntry(), configuration, e, Stdio.serializer())
    }

    /**
     * Names the copied format in the balloon. The event source is assumed to be a JComponent to
     * anchor it.
     */
    private fun ActionEvent.showCopiedBalloon(configuration: Configuration) {
        JBPopupFactory.getInstance()
            .createHtmlTextBalloonBuilder(
                McpResourceBundle.message("mcp.settings.manual.balloon", configuration.name),
                null,
                null,
                null
            )
            .createBalloon()
            .showInCenterOf(source as JComponent)
    }

    private fun ActionEvent.showCopiedBalloon() {
        JBPopupFactory.getInstance()
            .createHtmlTextBalloonBuilder(
                McpResourceBundle.message("json.configuration.copied.to.clipboard"),
                null,
                null,
                null
            )
            .createBalloon()
            .showInCenterOf(source as JComponent)
    }

    /**
     * Does nothing when there is no project or the file cannot be found. The refreshing lookup
     * lets a file created outside the IDE be found.
     */
    private fun openFileInEditor(filePath: Path) {
        val project = RestService.lastFocusedOrOpenedProject ?: return
        val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(filePath)
        if (virtualFile != null) {
            FileEditorManager.getInstance(project).openFile(virtualFile, true)
        }
    }

    /**
     * Snapshots the four settings, lets super.apply write the bound UI values into state, then
     * compares them. For example, if the server stays enabled and the port moves from 8080 to 9090
     * while 9090 is free, it restarts on 9090. If tool options change in that same apply, they are
     * not refreshed separately, because the restart branch is taken first.
     */
    @Suppress("UnstableApiUsage")
    override fun apply() {
        val wasEnabled = McpServerSettings.getState().enableMcpServer
        val wasOutputEnabled = McpServerSettings.getState().enableStructuredToolOutput
        val wasSingleToolMode = McpServerSettings.getState().singleToolMode
        val oldPort = McpServerSettings.getState().mcpServerPort

        super.apply()

        val isEnabled = McpServerSettings.getState().enableMcpServer
        val isOutputEnabled = McpServerSettings.getState().enableStructuredToolOutput
        val isSingleToolMode = McpServerSettings.getState().singleToolMode
        val newPort = McpServerSettings.getState().mcpServerPort

        // The port is checked only when the server is enabled and the port changed. A new port
        // saved while the server is disabled is stored without a check.
        if (isEnabled && oldPort != newPort && !isPortAvailable(newPort)) {
            // super.apply already stored the new port, so it is reverted before throwing. Other
            // fields changed in the same apply stay stored, and no server action runs.
            McpServerSettings.getState().mcpServerPort = oldPort
            throw ConfigurationException(McpResourceBundle.message("mcp.server.port.in.use", newPort.toString()))
        }

        // Enabling takes priority over a port change, so enabling with a new port simply starts on
        // that port. Disabling skips the port logic entirely.
        if (!wasEnabled && isEnabled) {
            McpServerService.getInstance().startServer(newPort)
            applyToConfiguredClients("enable") { it.enable() }
        } else if (wasEnabled && !isEnabled) {
            McpServerService.getInstance().stopServer()
            applyToConfiguredClients("disable") { it.disable() }
        } else if (isEnabled && oldPort != newPort) {
            McpServerService.getInstance().restartServer(newPort)
        } else if (isEnabled && (wasOutputEnabled != isOutputEnabled || wasSingleToolMode != isSingleToolMode)) {
            McpServerService.getInstance().refreshTools()
        }
    }

    /**
     * Runs block on every detected global client, each inside its own runCatching, so one failure
     * is logged with the action name and the rest still run. The same block is then handed to the
     * WSL service for its scanned clients.
     */
    private fun applyToConfiguredClients(action: String, block: (McpClient) -> Unit) {
        McpClientDetector.detectGlobalMcpClients().forEach { mcpClient ->
            runCatching { block(mcpClient) }
                .onFailure { Logger.getInstance(McpServerSettingsConfigurable::class.java)
                    .warn("Failed to $action MCP client $mcpClient", it) }
        }
        WslScanService.getInstance().applyToScannedClients(action, block)
    }

    override fun getId(): String = ID

    override fun getDisplayName(): String = name

    companion object {
         const val ID = "com.telsaria.mcp.server.settings"

        val name = McpResourceBundle.message("mcp.settings.name")
    }

    /**
     * Turns a server entry into a text fragment meant to be pasted into a client's existing config
     * file.
     */
    private enum class Configuration {
        JSON, YAML, TOML;

        /**
         * For JSON, the value is wrapped under serverKey, optionally under outerKey, encoded
         * compactly, and one outer pair of braces is removed. For example, Http("sse","u") with
         * outerKey mcpServers gives "mcpServers":{"K":{"type":"sse","url":"u"}} for server key K.
         */
        fun <T> getString(
            value: T,
            serializer: SerializationStrategy<in T> = serializer(value!!::class.starProjectedType),
            serverKey: String = McpClient.PRODUCT_SPECIFIC_SERVER_KEY,
            outerKey: String? = null,
        ): CharSequence {
            return when (this) {
                JSON -> {
                    val element = Json.encodeToJsonElement(serializer, value)
                    val serverEntry = buildJsonObject { put(serverKey, element) }
                    val json = if (outerKey != null) {
                        Json.encodeToString(JsonObject.serializer(), buildJsonObject { put(outerKey, serverEntry) })
                    } else {
                        Json.encodeToString(JsonObject.serializer(), serverEntry)
                    }
                    json
                        .trim()
                        .removePrefix("{")
                        .removeSuffix("}")
                        .trim()
                }
                YAML -> {
                    // Each encoded line is indented two spaces and placed under a "- name: K" list
                    // item. For example, with server key K, type: sse and url: u become "- name:
                    // K", "  type: sse", "  url: u". With outerKey, the whole block is indented
                    // again beneath "outerKey:".
                    val yamlBody = Yaml(configuration = YamlConfiguration(polymorphismStyle = PolymorphismStyle.None, singleLineStringStyle = SingleLineStringStyle.PlainExceptAmbiguous))
                        .encodeToString(serializer, value)
                        .trimEnd()
                        .lines()
                        .joinToString("\n") { "  $it" }
                    val serverBlock = "- name: $serverKey\n$yamlBody"
                    if (outerKey != null) {
                        "$outerKey:\n${serverBlock.lines().joinToString("\n") { "  $it" }}"
                    } else {
                        serverBlock
                    }
                }
                TOML -> {
                    // Without an outer key the table defaults to the "mcp_servers" root, giving a
                    // header such as [mcp_servers.<serverKey>] followed by the written key/value
                    // pairs and any nested tables under that header.
                    val tomlRoot = outerKey ?: "mcp_servers"
                    // Goes through plain maps because TomlWriter writes maps, lists and
                    // primitives, not JsonElements. A null result becomes an empty string.
                    TomlWriter().write(mapOf(tomlRoot to mapOf(serverKey to toTomlMap(Json.encodeToJsonElement(serializer, value))))) ?: ""
                }
            }
        }

        companion object {
            /**
             * Converts a [JsonElement] object into plain Kotlin structures that TomlWriter can write.
             */
            private fun toTomlMap(element: JsonElement): Map<String, Any?> = element.jsonObject.mapValues { (_, value) -> toTomlValue(value) }

            /** Recursively unwraps a JsonElement into maps, lists and primitives; null becomes an empty string. */
            private fun toTomlValue(element: JsonElement): Any? = when (element) {
                is JsonNull -> ""
                is JsonObject -> toTomlMap(element)
                is JsonArray -> element.map { toTomlValue(it) }
                is JsonPrimitive -> element.booleanOrNull ?: element.longOrNull ?: element.doubleOrNull ?: element.content
            }
        }
    }

    /**
     * title labels the copy buttons, type is written into Http.type, and urlPath becomes the URL
     * path. STDIO has no path, and the copy buttons send it to copyStdio instead of createHttp.
     */
    private enum class TransportType(val title: String, val type: String, val urlPath: String?) {
        STDIO("Stdio", "stdio", null),
        SSE("SSE", "sse", "sse"),
        STREAM("HTTP Stream", "streamable-http", "stream")
    }

    @Serializable
    private class Stdio(val type: String = "stdio", val command: String, val args: List<String>, val env: Map<String, String>)

    /**
     * Entry copied for the SSE and streamable HTTP transports.
     */
    @Serializable
    private class Http(val type: String, val url: String)

    /**
     * Uses the server's actual port, which can differ from the stored setting. The launch
     * command's executable, parameters and environment are copied into the entry.
     */
    private fun createStdioServerJsonEntry(): Stdio {
        val port = McpServerService.getInstance().getActualPort()
        val cmd = createStdioMcpServerCommandLine(port, null)
        return Stdio(command = cmd.exePath, args = cmd.parametersList.parameters, env = cmd.environment)
    }

    private fun createHttp(type: TransportType): Http {
        val port = McpServerService.getInstance().getActualPort()
        val urlPath = type.urlPath
        val url = McpServerConnectionAddressProvider.getInstanceOrNull()?.httpUrl("/${urlPath}", port)
            ?: "http://localhost:${port}/${urlPath}"
        return Http(type.type, url)
    }
}
