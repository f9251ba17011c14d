package com.telsaria.mcp.server

import com.telsaria.mcp.server.settings.McpServerSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.APP)
class McpServerService(private val coroutineScope: CoroutineScope) : Disposable {

    private val toolRegistry = McpToolRegistry()
    private var transport: McpServerTransport? = null
    private var serverJob: Job? = null

    @Volatile
    private var isRunning = false

    private class ServerAndCount(var transport: McpServerTransport?, var userCount: Int)

    private val privateServer = ServerAndCount(null, 0)
    private val privateServerMutex = Mutex()

    private val activeAuthorizedSessions = ConcurrentHashMap<String, McpSessionOptions>()

    init {
        // Auto-start server if enabled in settings
        if (McpServerSettings.state.enableMcpServer) {
            startServer()
        }
    }

    /**
     * Starts the MCP Server.
     *
     * @param port The port to listen on (uses configured port from settings if not specified)
     */
    fun startServer(port: Int = McpServerSettings.state.mcpServerPort) {
        if (isRunning) {
            LOG.warn("MCP Server is already running")
            return
        }

        // Returns at once. isRunning turns true only inside this coroutine, after discovery and
        // transport start succeed.
        serverJob = coroutineScope.launch {
            try {
                // The server runs as a child of this scope: a failure of it (a port taken after the
                // free-port probe) is thrown here, to the catch below, instead of failing the launch.
                coroutineScope {
                    // Discover tools before starting
                    toolRegistry.discoverTools()

                    // Create and start transport
                    transport = McpServerTransport(port, toolRegistry, false, null)
                    transport?.start(this)
                    // Writes the bound port back into settings, so later defaults of startServer,
                    // restartServer and getActualPort use it.
                    transport?.let { McpServerSettings.state.mcpServerPort = it.actualPort }

                    isRunning = true
                    LOG.info("MCP Server started successfully on port ${transport?.actualPort ?: port}")
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling serverJob is not logged as a start failure by the
                // generic catch below.
                throw e
            } catch (e: Exception) {
                LOG.error("Failed to start MCP Server", e)
                isRunning = false
            }
        }
    }

    /**
     * Stops the MCP Server.
     */
    fun stopServer() {
        if (!isRunning) {
            LOG.debug("MCP Server is not running")
            return
        }

        // Blocks the calling thread until the transport has stopped, because this method is not
        // suspending.
        runBlocking {
            try {
                transport?.stop()
                transport = null
            } catch (e: Exception) {
                LOG.error("Error stopping MCP Server", e)
            }
        }

        // Cancelled only after the transport stop above.
        serverJob?.cancel()
        serverJob = null
        isRunning = false

        LOG.info("MCP Server stopped")
    }

    class McpSessionOptions()

    /**
     * Runs block with the private server's port, the auth header name and a per-session token. The
     * server is shared and reference-counted across concurrent sessions.
     */
    suspend fun authorizedSession(mcpSessionOptions: McpSessionOptions, block: suspend CoroutineScope.(Int, String, String) -> Unit) {
        val sessionToken = UUID.randomUUID().toString()
        val server = privateServerMutex.withLock {
            if (privateServer.transport == null) {
                LOG.trace("No active private server. Starting private MCP server...")

                // Discover tools before starting
                toolRegistry.discoverTools()

                // The private server listens on the configured port plus 100, e.g. 8080 gives
                // 8180, and accepts only tokens of active sessions.
                privateServer.transport = McpServerTransport(McpServerSettings.state.mcpServerPort + 100, toolRegistry, true, ::isKnownToken)
                // Launched in the service scope so the server outlives the session that started
                // it.
                val started = CompletableDeferred<Unit>()
                val startJob = coroutineScope.launch {
                    privateServer.transport?.start(this)
                    started.complete(Unit)
                }
                startJob.invokeOnCompletion { cause -> cause?.let { started.completeExceptionally(it) } }
                try {
                    started.await()
                } catch (e: Throwable) {
                    startJob.cancel()
                    privateServer.transport = null
                    throw e
                }
            }
            privateServer.userCount += 1
            LOG.trace("Current private server user count before session $sessionToken: ${privateServer.userCount}")
            checkNotNull(privateServer.transport) { "Server must not be null" }
        }

        try {
            val occupiedPort = server.actualPort
            LOG.trace("Authorized MCP session started on port $occupiedPort")
            // Registered before block runs so isKnownToken accepts requests carrying this token.
            // It is removed in finally.
            activeAuthorizedSessions[sessionToken] = mcpSessionOptions

            // Waits for every child that block launches before the token is dropped and the count
            // decremented.
            coroutineScope {
                block(occupiedPort, "AMPL-MCP-Auth-Token", sessionToken)
            }
        }
        finally {
            activeAuthorizedSessions.remove(sessionToken)

            privateServerMutex.withLock {
                privateServer.userCount -= 1
                LOG.trace("Current private server user count after session $sessionToken: ${privateServer.userCount}")
                // The last session to leave stops the server, and the next session starts a new
                // one.
                if (privateServer.userCount == 0) {
                    LOG.trace("No active private server users. Stopping private MCP server...")

                    runCatching {
                        // NonCancellable lets the stop run even when this session was cancelled.
                        // The 2000 ms timeout bounds it, and runCatching absorbs the timeout.
                        withContext(NonCancellable) {
                            withContext(Dispatchers.IO) {
                                withTimeout(2000) {
                                    privateServer.transport?.stop()
                                }
                            }
                        }
                    }.onFailure { error ->
                        LOG.error("Failed to gracefully shutdown authorized MCP server", error)
                    }

                    // Cleared even if stopping failed, so the next session creates a fresh
                    // transport.
                    privateServer.transport = null
                    LOG.trace("Private MCP server stopped")
                }
            }
            LOG.trace("Authorized MCP session stopped")
        }
    }

    private fun isKnownToken(token: String): Boolean {
        return activeAuthorizedSessions.containsKey(token)
    }

    fun getSessionOptions(token: String?): McpSessionOptions {
        // A null or unknown token yields default options.
        return (token?.let { activeAuthorizedSessions[it] }) ?: McpSessionOptions()
    }

    /**
     * Restarts the MCP Server.
     *
     * @param port The port to listen on (uses configured port if not specified)
     */
    fun restartServer(port: Int = McpServerSettings.state.mcpServerPort) {
        stopServer()
        startServer(port)
    }

    /**
     * Gets all registered tools.
     */
    val allTools: List<DiscoveredTool>
        get() = toolRegistry.getAllTools()

    /**
     * Refreshes the tool registry (re-discovers all tools).
     */
    fun refreshTools() {
        coroutineScope.launch {
            toolRegistry.discoverTools()
            transport?.notifyToolsChanged()
            privateServer.transport?.notifyToolsChanged()
        }
    }

    /**
     * Checks if the server is running.
     */
    fun isServerRunning(): Boolean = isRunning

    /**
     * Gets the actual port the server is listening on.
     * Returns the configured port if the server is not running.
     */
    fun getActualPort(): Int = transport?.actualPort ?: McpServerSettings.state.mcpServerPort

    /**
     * Gets the host the server's connector is bound to.
     * Returns null if the server is not running.
     */
    fun resolvedConnectorHost(): String? = transport?.resolvedConnectorHost()

    /**
     * Returns the number of active authorized sessions.
     */
    fun getAuthorizedSessionCount(): Int = activeAuthorizedSessions.size

    /**
     * Disposes the service.
     */
    override fun dispose() {
        stopServer()
        // dispose is not suspending, so the mutex is taken by blocking. The count is reset
        // regardless of live sessions.
        runBlocking {
            privateServerMutex.withLock {
                try {
                    privateServer.transport?.stop()
                } catch (e: Exception) {
                    LOG.error("Error stopping private MCP Server", e)
                }
                privateServer.transport = null
                privateServer.userCount = 0
            }
        }
        activeAuthorizedSessions.clear()
    }

    companion object {
        /**
         * Logger registered under McpServerService's class.
         */
        private val LOG: Logger = Logger.getInstance(McpServerService::class.java)

        @JvmStatic
        fun getInstance(): McpServerService = service<McpServerService>()
    }

    /**
     * Requests the service when a project opens so that init can auto-start the server.
     */
    class Starter : ProjectActivity{
        override suspend fun execute(project: Project) {
            ApplicationManager.getApplication().serviceAsync<McpServerService>()
        }

    }
}

/**
 * Constant name of the auth token, shared across files at package level.
 */
const val AMPL_MCP_AUTH_TOKEN: String = "AMPL-MCP-Auth-Token"

/**
 * Name of the request header (and request meta key) that tells which open project a call applies to.
 */
const val AMPL_MCP_SERVER_PROJECT_PATH: String = "AMPL_MCP_SERVER_PROJECT_PATH"
