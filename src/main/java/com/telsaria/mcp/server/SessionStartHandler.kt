package com.telsaria.mcp.server

import com.telsaria.mcp.server.util.ClientInfo

import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.shared.Transport
import io.modelcontextprotocol.kotlin.sdk.types.Method
import io.modelcontextprotocol.kotlin.sdk.types.RootsListChangedNotification

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlin.jvm.internal.Ref
import io.modelcontextprotocol.kotlin.sdk.server.Server
import io.modelcontextprotocol.kotlin.sdk.types.Tool

class SessionStartHandler(
    private val mcpTransport: McpServerTransport,
    private val scope: CoroutineScope,
    private val application: Application
) {

    suspend operator fun invoke(call: ApplicationCall, transport: Transport, sessionId: String): ServerSession {
        val mcpServer = mcpTransport.createMcpServer()

        val sessionDeferred: CompletableDeferred<ServerSession> = CompletableDeferred()
        // The deferred lets tool handlers be registered before the session exists; they await it
        // when called, and it is completed just after createSession.
        // Shared with the tools task, which replaces it on every tool-list change.
        val registeredTools = Ref.ObjectRef<Map<String, Tool>>()
        registeredTools.element = mcpTransport.registerInitialTools(mcpServer, sessionDeferred, null)

        val session = mcpServer.createSession(transport)
        sessionDeferred.complete(session)

        session.onInitialized {
            val clientInfo = session.clientVersion?.let {
                ClientInfo(it.name, it.version)
            }
            if (clientInfo != null) {
                application.async {
                    clientInfoTask(clientInfo)
                }

                // Once the client is known, bring the registered tools in line with the current tool list
                registeredTools.element = mcpTransport.applyToolsDiff(
                    mcpServer, registeredTools.element, mcpTransport.toolsFlow.value, sessionDeferred, clientInfo
                )
            }

            // Roots handling is wired only for clients that declared the roots capability; the
            // onClose removal keeps sessionRoots from holding entries for closed sessions.
            if (session.clientCapabilities?.roots != null) {
                session.onClose {
                    mcpTransport.sessionRoots.remove(session.sessionId)
                }

                session.setNotificationHandler<RootsListChangedNotification>(Method.Defined.NotificationsRootsListChanged) {
                    application.async {
                        rootsListChangedHandler(mcpTransport, session)
                    }
                }

                application.launch {
                    rootsSyncTask(mcpTransport, session)
                }
            }
        }

        val toolsExceptionHandler = sessionExceptionHandler(sessionId)
        val toolsJob =
            scope.launch(SupervisorJob(scope.coroutineContext.job) + toolsExceptionHandler) {
                toolsTask(mcpTransport, session, registeredTools, mcpServer, sessionDeferred, sessionId)
            }

        // Cancelling here ties the tools task's lifetime to the session; without it the task would
        // keep running after the client disconnects.
        session.onClose {
            LOG.info("MCP session closed: $sessionId")
            toolsJob.cancel()
        }

        return session
    }
}

/** Records that a client started a session. */
private fun clientInfoTask(clientInfo: ClientInfo) {
    clientInitEvent(clientInfo)
}

/** The client's roots changed: read them again. */
private suspend fun rootsListChangedHandler(mcpTransport: McpServerTransport, session: ServerSession) {
    mcpTransport.refreshRootsForSession(session)
}

/** Reads the client's roots once the session is initialized. */
private suspend fun rootsSyncTask(mcpTransport: McpServerTransport, session: ServerSession) {
    mcpTransport.refreshRootsForSession(session)
}

private fun sessionExceptionHandler(sessionId: String): CoroutineExceptionHandler = ToolsUpdateExceptionHandler(sessionId)

/** Keeps the session's tools in line with the registry for as long as the session lives. */
private suspend fun toolsTask(
    mcpTransport: McpServerTransport,
    session: ServerSession,
    registeredTools: Ref.ObjectRef<Map<String, Tool>>,
    mcpServer: Server,
    sessionDeferred: CompletableDeferred<ServerSession>,
    sessionId: String,
) {
    mcpTransport.collectToolUpdates(session, registeredTools, mcpServer, sessionDeferred, sessionId)
}
