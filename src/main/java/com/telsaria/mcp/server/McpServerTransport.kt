/*
 * Runs a loopback-only MCP server on the embedded Ktor CIO engine and, for each client session,
 * exposes the IDE's discovered tools either one by one or behind a single gateway tool backed by
 * per-tool documentation resources. createMcpServer, registerInitialTools and applyToolsDiff build
 * a session's MCP server: the name-to-Tool map returned by one step is the previous state passed
 * to the next diff, and toolsFlow holds the current tool list they all build from. Tool calls
 * resolve their target IDE project through getProject, which tries, in order, the only open
 * project, the request's projectPath, an HTTP header, and the roots stored in sessionRoots by
 * refreshSessionRoots. start must run before resolvedConnectorHost can return a host, and stop
 * clears the engine reference again.
 */
package com.telsaria.mcp.server

import com.telsaria.mcp.server.annotations.McpClient
import com.telsaria.mcp.server.settings.McpServerSettings
import com.telsaria.mcp.server.util.ClientInfo
import com.telsaria.mcp.server.util.McpToolExecutionException
import com.telsaria.mcp.server.util.getProjectDesc
import com.telsaria.mcp.server.util.getProjectDirectory
import com.telsaria.mcp.server.util.getProjectPath
import com.telsaria.mcp.server.util.mcpFail
import com.telsaria.mcp.server.util.projectPathProperty
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.platform.backend.observation.Observation
import com.intellij.psi.PsiDocumentManager
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.modelcontextprotocol.kotlin.sdk.server.RegisteredTool
import io.modelcontextprotocol.kotlin.sdk.server.Server
import io.modelcontextprotocol.kotlin.sdk.server.ServerOptions
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.types.CallToolRequest
import io.modelcontextprotocol.kotlin.sdk.types.CallToolRequestParams
import io.modelcontextprotocol.kotlin.sdk.types.Implementation
import io.modelcontextprotocol.kotlin.sdk.types.ReadResourceResult
import io.modelcontextprotocol.kotlin.sdk.types.ServerCapabilities
import io.modelcontextprotocol.kotlin.sdk.types.TextResourceContents
import io.modelcontextprotocol.kotlin.sdk.types.Tool
import io.modelcontextprotocol.kotlin.sdk.types.ToolSchema
import java.net.URI
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * authTokenValidator is passed to installAuthCheck only when authCheck is true; otherwise no auth
 * step is installed and the validator is ignored.
 */
class McpServerTransport(
    private val port: Int,
    internal val toolRegistry: McpToolRegistry,
    private val authCheck: Boolean = false,
    private val authTokenValidator: ((String) -> Boolean)? = null,
) {

    companion object {
        // URI prefix of the per-tool documentation resources
        private const val TOOLS_RESOURCE_PREFIX = "amplicode://tools/"

        // This plug-in's id, under which its descriptor (and version) is registered
        private const val PLUGIN_ID = "com.telsaria.amplicode"

        /**
         * Lives in the companion, so a single counter starting at 0 is shared by every transport
         * instance in the process; being atomic, it can be incremented concurrently without lost
         * updates.
         */
        internal val callId = AtomicInteger(0)
    }

    /**
     * Null until start assigns the running engine, and set back to null by stop;
     * resolvedConnectorHost and stop both treat null as "not running".
     */
    private var server: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? = null
    /**
     * Maps a session id to the root URIs that session last reported; written by
     * refreshSessionRoots and read by getProject as the last fallback. It is a concurrent map
     * because sessions run in parallel.
     */
    internal val sessionRoots = ConcurrentHashMap<String, Set<String>>()
    /**
     * Seeded from the registry at construction and replaced by notifyToolsChanged; as a StateFlow,
     * assigning a list equal to the current one emits nothing, so sessions only see real changes.
     */
    internal val toolsFlow = MutableStateFlow(toolRegistry.getRegisteredTools())

    /** Actual bound port (may differ from [port] if the default port is occupied). */
    @Volatile
    var actualPort: Int = port
        private set

    suspend fun start(scope: CoroutineScope) {
        // The requested port is only a starting point; the port actually bound is published
        // through actualPort so callers can report the real address.
        val resolvedPort = findFirstFreePort(port)
        actualPort = resolvedPort
        server = scope.embeddedServer(CIO, resolvedPort, host = "127.0.0.1") {
            installHostValidation()
            installHttpRequestPropagation()
            // Host validation and request propagation are always installed; the token check is
            // added only when the transport was built with authCheck = true.
            if (authCheck) {
                installAuthCheck(authTokenValidator)
            }
            // Each new SSE or Streamable HTTP connection gets its own MCP server session.
            mcpSse(SessionStartHandler(this@McpServerTransport, scope, this)::invoke)
        }.start(wait = false)
        LOG.info("MCP Server started on http://127.0.0.1:$resolvedPort/sse (authCheck=$authCheck)")
    }

    internal fun createMcpServer(): Server {
        // Falls back to "0.0.1" when no plug-in descriptor is registered under PLUGIN_ID, so the
        // server info always carries some version string.
        val version = PluginManagerCore.getPlugin(PluginId.getId(PLUGIN_ID))?.version ?: "0.0.1"
        // Tools advertise listChanged = true because applyToolsDiff can replace the tool set
        // mid-session; resources are declared without change notifications or subscriptions.
        return Server(
            serverInfo = Implementation(name = "Amplicode MCP Server", version = version),
            options = ServerOptions(
                capabilities = ServerCapabilities(
                    tools = ServerCapabilities.Tools(listChanged = true),
                    resources = ServerCapabilities.Resources(listChanged = false, subscribe = false),
                )
            ),
        )
    }

    /** Registers the tool set that is in effect at session start and returns it keyed by name. */
    internal fun registerInitialTools(
        mcpServer: Server,
        sessionDeferred: CompletableDeferred<ServerSession>,
        clientInfo: ClientInfo?,
    ): Map<String, Tool> {
        // Reads the current toolsFlow value, so the session starts with whatever list is in effect
        // at this moment.
        val initial = buildRegisteredTools(toolsFlow.value, sessionDeferred, clientInfo, mcpServer)
        // An empty discovery result registers nothing in per-tool mode; single-tool mode always
        // yields the gateway tool, even with no tools behind it.
        if (initial.isNotEmpty()) {
            mcpServer.addTools(initial)
        }
        // The returned map is the baseline that the first applyToolsDiff call receives as
        // previous.
        return initial.associate { it.tool.name to it.tool }
    }

    /**
     * Applies the difference between the previously registered tools ([previous]) and the [updated]
     * discovered tools: removes tools that disappeared or whose definition changed, and (re)adds
     * them with a handler built for the current [sessionDeferred]/[clientInfo]. This keeps
     * `tools/list` consistent with the [toolsFlow] source of truth (added, removed AND replaced
     * tools) instead of only appending. Returns the new registered-tool-name -> [Tool] map.
     */
    internal fun applyToolsDiff(
        mcpServer: Server,
        previous: Map<String, Tool>,
        updated: List<DiscoveredTool>,
        sessionDeferred: CompletableDeferred<ServerSession>,
        clientInfo: ClientInfo?,
    ): Map<String, Tool> {
        val newRegistered = buildRegisteredTools(updated, sessionDeferred, clientInfo, mcpServer)
        val newByName = newRegistered.associateBy { it.tool.name }
        // Example: previous {a, b, c}, updated gives a (unchanged), b (changed) and d (new).
        // removedNames = {c}, addedOrChanged = [b, d], changedNames = [b], so c and b are removed,
        // b and d are added, and {a, b, d} is returned.
        val removedNames = previous.keys - newByName.keys
        val addedOrChanged = newRegistered.filter { registered ->
            val previousTool = previous[registered.tool.name] ?: return@filter true
            // Replacement is decided by equality of the whole Tool object, so a change in
            // description, input schema or output schema alone causes a remove and re-add.
            previousTool != registered.tool
        }
        val changedNames = addedOrChanged.map { it.tool.name }.filter { it in previous.keys } // tools being replaced
        val namesToRemove = removedNames + changedNames
        // Removal runs before addition, so a replaced tool's name is already free when its new
        // definition is added.
        if (namesToRemove.isNotEmpty()) mcpServer.removeTools(namesToRemove.toList())
        if (addedOrChanged.isNotEmpty()) mcpServer.addTools(addedOrChanged)
        return newByName.mapValues { it.value.tool }
    }

    /**
     * Builds the fully-formed registered tools for [discovered] tools — either a single universal
     * gateway tool (and, as a side effect, the per-tool resources read by it) or one registered
     * tool per discovered tool with this session's [sessionDeferred]/[clientInfo] bound into the
     * handlers. Side effect in single-tool mode: per-tool resources are re-registered so they
     * track the current tool descriptions on every tool-list change.
     */
    private fun buildRegisteredTools(
        discovered: List<DiscoveredTool>,
        sessionDeferred: CompletableDeferred<ServerSession>,
        clientInfo: ClientInfo?,
        mcpServer: Server,
    ): List<RegisteredTool> =
        if (McpServerSettings.state.singleToolMode) {
            // In single-tool mode the gateway's enum of tool names changes whenever the discovered
            // list does, so applyToolsDiff sees a different Tool and replaces the gateway.
            listOf(createSingleWrappedTool(discovered, sessionDeferred, clientInfo, mcpServer))
        } else {
            // Per-tool resources are only used in single-tool mode
            val toolResources = mcpServer.resources.keys.filter { it.startsWith(TOOLS_RESOURCE_PREFIX) }
            mcpServer.removeResources(toolResources)
            discovered.map { it.toRegisteredTool(sessionDeferred, clientInfo) }
        }

    /** Creates a single nested tool  */
    private fun createSingleWrappedTool(
        tools: List<DiscoveredTool>,
        sessionDeferred: CompletableDeferred<ServerSession>,
        clientInfo: ClientInfo?,
        mcpServer: Server,
    ): RegisteredTool {
        // This name list is captured at build time; it feeds both the schema enum and the handler,
        // so the gateway only accepts names that existed when it was built.
        val toolNames = tools.map { it.name }
        // Resources are rebuilt before the tool is returned, so the documentation always matches
        // the names in this gateway's enum.
        registerToolResources(tools, clientInfo, mcpServer)
        val description = """
            |Universal tool. Call any available tool by specifying its name and parameters.
            |Each tool's parameter schema is available at amplicode://tools/{tool_name} — read it when you don't already know the exact parameter names and types.""".trimMargin()
        val inputSchema = ToolSchema(
            properties = buildJsonObject {
                putJsonObject("tool_name") {
                    put("type", "string")
                    put("description", "Name of the tool to call")
                    // Listing the names as an enum lets the client's schema validation reject
                    // unknown tool names before a call arrives.
                    putJsonArray("enum") {
                        toolNames.forEach { add(it) }
                    }
                }
                // Every parameter is declared as a string; coerceToSchemaType turns such strings
                // into the types the target tool's schema declares.
                putJsonObject("parameters") {
                    put("type", "object")
                    put("description", "Parameters for the tool. All values as strings; types are coerced automatically.")
                    putJsonObject("additionalProperties") {
                        put("type", "string")
                    }
                }
                // The gateway exposes projectPath itself, which is why buildToolDocText leaves
                // that property out of each tool's parameter list.
                putJsonObject("projectPath") {
                    put("type", "string")
                    put("description", projectPathProperty.description)
                }
            },
            required = listOf("tool_name")
        )

        val mcpTool = Tool(
            name = "gateway",
            inputSchema = inputSchema,
            description = description,
            outputSchema = null
        )

        // The handler closes over this build's tool names and session deferred, so a rebuilt
        // gateway gets a fresh handler rather than mutating this one.
        return RegisteredTool(tool = mcpTool, handler = { request ->
            singleWrappedToolCall(this@McpServerTransport, toolNames, sessionDeferred, request)
        })
    }

    /**
     * Registers per-tool documentation resources (`amplicode://tools/{tool_name}`) so clients can
     * read a tool's parameter schema and description before invoking it.
     */
    private fun registerToolResources(
        tools: List<DiscoveredTool>,
        clientInfo: ClientInfo?,
        mcpServer: Server,
    ) {
        // Every resource under the prefix is dropped first, so tools that disappeared since the
        // last build leave no stale documentation behind.
        val toolResources = mcpServer.resources.keys.filter { it.startsWith(TOOLS_RESOURCE_PREFIX) }
        mcpServer.removeResources(toolResources)
        for (tool in tools) {
            val uri = "$TOOLS_RESOURCE_PREFIX${tool.name}"
            // Picks the first description whose client predicate matches this client, else the
            // first one marked for any client, else null; toRegisteredTool uses the same rule.
            val desc = (if (clientInfo != null) tool.descriptions.firstOrNull { it.client.predicate(clientInfo) } else null)
                ?: tool.descriptions.firstOrNull { it.client == McpClient.ANY }
            // The document text is built once here, so reading the resource returns this snapshot
            // until the next re-registration.
            val docText = buildToolDocText(tool, desc)
            mcpServer.addResource(
                uri = uri,
                name = tool.name,
                description = desc?.description ?: tool.name,
                mimeType = "text/plain"
            ) {
                // The resource reports the same URI it was registered under, with plain text as
                // its MIME type.
                ReadResourceResult(contents = listOf(TextResourceContents(docText, uri, "text/plain")))
            }
        }
    }

    private fun buildToolDocText(tool: DiscoveredTool, desc: Description?): String {
        // Example line for a required string property "path" with description "File path" and enum
        // [a, b]: "  - path (required, string) — File path Values: a, b".
        val paramList = tool.inputSchema.properties.entries
            .filter { (key, _) -> key != "projectPath" }
            .joinToString(separator = "\n") { (name, prop) ->
                val required = if (name in tool.inputSchema.required) "required" else "optional"
                // The enum note follows the description and starts with its own space; it is
                // omitted entirely when the property has no enum.
                val enumInfo = prop.enum?.let { " Values: ${it.joinToString(", ")}" } ?: ""
                val description = prop.description?.let { " — $it" } ?: ""
                "  - $name ($required, ${prop.type})$description$enumInfo"
            }
        // When the only input property is projectPath, or there are none, the Parameters section
        // is left out and the text is just the heading plus the description.
        return buildString {
            append("# ${tool.name}\n")
            append(desc?.description ?: "No description")
            if (paramList.isNotEmpty()) {
                append("\n\nParameters:\n")
                append(paramList)
            }
        }
    }

    /** Coerces a string value from LLM to the correct JSON type based on the schema. */
    internal fun coerceToSchemaType(key: String, value: JsonElement, schema: SchemaDto): JsonElement {
        // Only string primitives are coerced; numbers, booleans, objects, arrays and JSON null
        // pass through unchanged.
        if (value !is JsonPrimitive || !value.isString) return value
        val stringValue = value.content
        // Keys absent from the schema are returned as given, so unexpected parameters are left for
        // the target tool to handle.
        val prop = schema.properties[key] ?: return value
        return when (prop.type) {
            "number" -> {
                // Example: "3" becomes 3.0 and "1e3" becomes 1000.0; a non-numeric string raises
                // McpToolExecutionException naming the parameter.
                val doubleValue = stringValue.toDoubleOrNull()
                    ?: throw McpToolExecutionException("Parameter '$key' expects a number, got: '$stringValue'")
                JsonPrimitive(doubleValue)
            }
            "integer" -> {
                // Only whole numbers that fit in a Long are accepted, so "3.0" or "7" with a
                // trailing space fails with an error rather than being rounded or trimmed.
                val longValue = stringValue.toLongOrNull()
                    ?: throw McpToolExecutionException("Parameter '$key' expects an integer, got: '$stringValue'")
                JsonPrimitive(longValue)
            }
            "boolean" -> when (stringValue.lowercase()) {
                "true" -> JsonPrimitive(true)
                "false" -> JsonPrimitive(false)
                else -> throw McpToolExecutionException("Parameter '$key' expects a boolean (true/false), got: '$stringValue'")
            }
            "array" -> {
                try {
                    // A string holding a JSON array such as "[1,2]" is used as parsed; valid JSON
                    // that is not an array, such as "5", becomes a one-element array holding the
                    // original string "5".
                    val parsed = Json.parseToJsonElement(stringValue)
                    if (parsed is JsonArray) parsed else JsonArray(listOf(JsonPrimitive(stringValue)))
                } catch (_: Exception) {
                    // Input that is not valid JSON falls back to comma splitting: "a, b,,c" gives
                    // ["a","b","c"], and an empty string gives an empty array.
                    val elements = stringValue.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                    JsonArray(elements.map { JsonPrimitive(it) })
                }
            }
            else -> value
        }
    }

    private fun DiscoveredTool.toRegisteredTool(sessionDeferred: CompletableDeferred<ServerSession>, clientInfo: ClientInfo?): RegisteredTool {
        // Same description choice as in registerToolResources; with no match the tool is
        // registered with a null description.
        val description = (if (clientInfo != null) descriptions.firstOrNull { it.client.predicate(clientInfo) } else null)
            ?: descriptions.firstOrNull { it.client == McpClient.ANY }
        // Output schema is published only when the tool declares one and structured tool output is
        // enabled; the setting is read at build time, so a change takes effect on the next
        // rebuild.
        val outputSchemaObj = outputSchema?.let {
            if (McpServerSettings.state.enableStructuredToolOutput) {
                ToolSchema(properties = it.getPropertiesAsJsonObject(), required = it.required)
            } else {
                null
            }
        }


        val tool = Tool(
            name = name,
            description = description?.description,
            inputSchema = ToolSchema(properties = inputSchema.getPropertiesAsJsonObject(), required = inputSchema.required),
            outputSchema = outputSchemaObj
        )

        // One handler instance per registered tool, bound to this session's deferred and to the
        // Tool as advertised to the client.
        val handler = ToolCallHandler(sessionDeferred, this@McpServerTransport, this, tool)
        return RegisteredTool(tool = tool, handler = { request -> handler(request) })
    }

    /**
     * Refreshes the VFS for the project's content roots and directory to pick up external changes,
     * commits all documents and waits (up to 10 minutes) for the project configuration
     * (import/indexing) to finish.
     */
    suspend fun awaitExternalChangesAndIndexing(project: Project) {
        // A disposed project is skipped entirely; none of the refresh, commit or wait steps run.
        if(project.isDisposed) return

        val vfs = LocalFileSystem.getInstance()
        val projectDirectory = project.getProjectDirectory()
        val contentRoots = ProjectRootManager.getInstance(project).contentRoots
        val projectDirVFile = vfs.refreshAndFindFileByNioFile(projectDirectory)
        // Suspends until the asynchronous recursive refresh reports completion through the
        // Runnable, which resumes the coroutine.
        suspendCancellableCoroutine<Unit> { callback ->
            val fullReimport = contentRoots.toMutableList()
                .also { roots -> if (projectDirVFile != null) roots.add(projectDirVFile) }
            // Marking the roots dirty first makes the following refresh re-examine them rather
            // than rely on cached file state.
            VfsUtil.markDirty(true, true, *(fullReimport.toTypedArray()))
            LocalFileSystem.getInstance().refreshFiles(
                fullReimport,
                /* async = */ true,
                /* recursive = */ true, // entire hierarchy, not just the same level
                Runnable { callback.resume(Unit) }
            )
        }
        // Commit pending documents so PSI reflects the refreshed files
        edtWriteAction {
            // Runs after the VFS refresh has completed, so committed documents and PSI line up
            // with the files just reloaded.
            val psiDocumentManager = PsiDocumentManager.getInstance(project)
            psiDocumentManager.commitAllDocuments()
        }
        // 10 × 60 × 1000 = 600,000 ms, that is 10 minutes.
        val projectImportTimeoutMs = 10 * 60 * 1000L
        val results = withTimeoutOrNull(projectImportTimeoutMs) { Observation.awaitConfiguration(project) }
        // A null result means the timeout hit; the method only logs and returns normally, so
        // callers continue with possibly unfinished indexing.
        if (results == null) {
            LOG.warn("Project configuration (import/indexing) did not finish within ${projectImportTimeoutMs}ms; proceeding anyway, tool results may be incomplete")
        }
    }


    internal suspend fun getProject(session: ServerSession, request: CallToolRequest): Project {
        val openProjects = ProjectManager.getInstance().openProjects
        // With exactly one open project it is used without looking at any path, even if the
        // request names a different one.
        if (openProjects.size == 1) {
            return openProjects.first()
        }
        // An explicit projectPath argument outranks the header and the session roots; a path that
        // matches no open project fails instead of falling through.
        val mcpRequestProjectPath = request.getProjectPath()
        if (!mcpRequestProjectPath.isNullOrBlank()) {
            LOG.trace { "Project path specified in MCP request: $mcpRequestProjectPath" }
            return findMostRelevantProject(mcpRequestProjectPath)
                ?: mcpFail("`projectPath`=`$mcpRequestProjectPath` doesn't correspond to any open project.")
        }
        // The header value comes from the HTTP request carried in the current coroutine context;
        // outside an HTTP call this is null and the step is skipped.
        val mcpHeaderProjectPath = currentCoroutineContext().httpRequestOrNull?.getProjectPath()
        if (!mcpHeaderProjectPath.isNullOrBlank()) {
            LOG.trace { "Project path specified in MCP request headers: $mcpHeaderProjectPath" }
            return findMostRelevantProject(mcpHeaderProjectPath)
                ?: mcpFail("Project path specified via header variable `$AMPL_MCP_SERVER_PROJECT_PATH`=`$mcpHeaderProjectPath` doesn't correspond to any open project.")
        }
        // Last resort: the roots this session reported; a session with none stored yields null
        // here.
        val projectFromRoots = sessionRoots[session.sessionId]?.also {
            LOG.trace { "Project from roots list: $sessionRoots" }
        }.let(::findMostRelevantProjectForRoots)
        // When every source fails, the failure message is built from the list of open projects.
        return projectFromRoots ?: mcpFail(getProjectDesc(openProjects))
    }

    fun findMostRelevantProjectForRoots(roots: Collection<String>?): Project? {
        if (roots.isNullOrEmpty()) {
            return null
        }
        // Roots are tried in the set's iteration order and the first one that maps to a project
        // wins, even if a later root would match a deeper project.
        for (rootUri in roots) {
            findMostRelevantProject(rootUri)?.let {
                return it
            }
        }
        return null
    }

    fun findMostRelevantProject(path: String): Project? {
        // Unparseable or blank input yields null rather than an exception.
        val uri = parsePathForProjectLookup(path) ?: return null
        return findMostRelevantProject(uri.normalize())
    }

    private fun findMostRelevantProject(uri: Path): Project? {
        // Relative paths cannot be compared with project base paths, so they match nothing.
        if (!uri.isAbsolute) {
            LOG.trace { "Path is not absolute: $uri" }
            return null
        }
        val requiredPath = uri.normalize()
        // Path.startsWith compares whole name elements, so /work/app matches /work/app/src but not
        // /work/application.
        val foundProject = ProjectManager.getInstance().openProjects
            .mapNotNull { project ->
                val projectAbsolutePathRaw = project.basePath ?: return@mapNotNull null
                val projectPath = parsePathForProjectLookup(projectAbsolutePathRaw)?.normalize() ?: return@mapNotNull null
                if (requiredPath.startsWith(projectPath)) {
                    project to uri
                } else {
                    null
                }
            }
            .sortedByDescending { it.first.basePath?.length ?: 0 }
        LOG.trace { "Found projects for path $uri: ${foundProject.joinToString { it.first.basePath ?: "null" }}" }
        return foundProject.firstOrNull()?.first
    }

    private fun parsePathForProjectLookup(pathRaw: String): Path? {
        // Backslashes become forward slashes and surrounding whitespace is trimmed, so C:\work\app
        // and " C:/work/app " give the same path.
        val ideStyleNormalized = FileUtilRt.toSystemIndependentName(pathRaw).trim()
        if (ideStyleNormalized.isEmpty()) return null
        return try {
            if (ideStyleNormalized.startsWith("file://")) Paths.get(URI(ideStyleNormalized))
            else Path.of(ideStyleNormalized)
        } catch (e: Throwable) {
            // Any parse failure, such as a malformed URI or an invalid path string, is logged at
            // trace level and turned into null.
            LOG.trace { "Failed to parse project path '$pathRaw': ${e.message}" }
            null
        }
    }

    suspend fun stop() {
        // Allows up to 1,000 ms of grace for in-flight requests and 5,000 ms in total before the
        // engine is forced down; when start never ran, only the log line has any effect.
        server?.stop(1_000, 5_000)
        server = null
        LOG.info("MCP Server stopped")
    }

    /**
     * Updates the flow so that all active sessions see the new tool list.
     */
    fun notifyToolsChanged() {
        // Sessions observing toolsFlow get the new list and apply it through applyToolsDiff.
        toolsFlow.value = toolRegistry.getRegisteredTools()
    }

    /** Actual host from the running CIO server config. */
    internal fun resolvedConnectorHost(): String? {
        val cioConfig = server?.engineConfig ?: return null
        // Reads only the first connector; null is returned before start, after stop, or when that
        // connector's host is blank.
        return cioConfig.connectors.firstOrNull()?.host?.takeIf { it.isNotBlank() }
    }

    /**
     * (Re-)reads the session's MCP roots and stores them in [sessionRoots]. Failures (slow
     * client, disconnect mid-handshake) are logged.
     */
    internal suspend fun refreshSessionRoots(session: ServerSession) {
        val sessionId = session.sessionId
        try {
            // On success the session's previous roots are overwritten; on any failure the old
            // entry, if any, is left as it was.
            sessionRoots.put(sessionId, session.roots())
        } catch (t: CancellationException) {
            throw t
        } catch (t: Throwable) {
            // Closed-connection errors are expected when a client leaves mid-handshake and are
            // logged at debug level; any other failure is logged as a warning with its stack
            // trace.
            if (t.isClosedConnectionException()) {
                LOG.debug("Client disconnected before roots/list response for session ${session.sessionId}: ${t.message}")
            } else {
                LOG.warn("Failed to fetch roots for session ${session.sessionId}", t)
            }
        }
    }

}
