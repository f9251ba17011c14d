/*
 * Wires a local MCP server into Ktor. Interceptors limit requests to loopback hosts and origins,
 * require an auth token header, and expose the current request through the coroutine context.
 * Routes serve the SSE transport and the Streamable HTTP transport. Each new connection (an SSE
 * stream, or a Streamable POST that carries initialize) gets a transport. That transport is passed
 * to the caller's block to obtain a ServerSession and is stored in a concurrent map under its
 * session id until the session's close callback removes it. Later requests find it by the
 * sessionId query parameter or the mcp-session-id header, and bodies are rewritten so non-file
 * root URIs become file URIs.
 */
package com.telsaria.mcp.server

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.install
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.ApplicationRequest
import io.ktor.server.request.contentCharset
import io.ktor.server.request.contentType
import io.ktor.server.request.host
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.sse.SSE
import io.ktor.server.sse.sse
import io.ktor.util.collections.ConcurrentMap
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ClosedWriteChannelException
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import io.modelcontextprotocol.kotlin.sdk.server.ServerSession
import io.modelcontextprotocol.kotlin.sdk.server.SseServerTransport
import io.modelcontextprotocol.kotlin.sdk.shared.Transport
import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCMessage
import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCRequest
import io.modelcontextprotocol.kotlin.sdk.types.McpException
import io.modelcontextprotocol.kotlin.sdk.types.Method
import io.modelcontextprotocol.kotlin.sdk.types.McpJson
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.channels.ClosedChannelException
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.typeOf
import kotlin.text.Charsets
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

private const val PROJECT_READINESS_TIMEOUT_MS = 10 * 60 * 1000L

internal val LOG: Logger = logger<McpServerTransport>()

/**
 * Checks this throwable and then each cause in turn, so an exception that wraps a disconnect still
 * counts as one. For example, a RuntimeException whose cause is a ClosedChannelException returns
 * true.
 */
internal fun Throwable.isClosedConnectionException(): Boolean {
    if (matchesClosedConnection()) return true
    var current = cause
    while (current != null) {
        if (current.matchesClosedConnection()) return true
        current = current.cause
    }
    return false
}

/**
 * A plain IOException counts only when its message mentions a broken pipe, in any letter case. An
 * McpException counts only when its code is -32000, and every other code returns false.
 */
private fun Throwable.matchesClosedConnection(): Boolean = when {
    this is ClosedWriteChannelException -> true
    this is IOException && message?.contains("Broken pipe", ignoreCase = true) == true -> true
    this is ClosedChannelException -> true
    this is McpException -> code == -32000
    else -> false
}

/**
 * Retrieves the list of roots from the client session.
 */
internal suspend fun ServerSession.roots(): Set<String> {
    // Asks the connected client for its roots and keeps only the URIs, so duplicate URIs collapse
    // into a single entry.
    val roots = listRoots().roots
    return roots.map { it.uri }.toSet()
}

private fun isPortAvailable(port: Int): Boolean {
    return try {
        // Binds to the loopback address with a backlog of 0 and closes the socket at once. Any
        // exception, not only a bind conflict, marks the port as unavailable.
        ServerSocket(port, 0, InetAddress.getLoopbackAddress()).close()
        true
    } catch (_: Exception) {
        false
    }
}

/**
 * Finds the first available port starting from the given port.
 */
internal fun findFirstFreePort(startingPort: Int): Int {
    var port = startingPort
    // Probes ports upward one at a time. For example, a start of 65534 with 65534 and 65535 both
    // busy raises the port to 65536. That is above 0xFFFF, so error throws an
    // IllegalStateException.
    while (!isPortAvailable(port)) {
        if (++port > 0xFFFF) error("No free ports available")
    }
    return port
}

/**
 * Lists both bracketed and bare IPv6 loopback forms, because Host headers and URL hosts bracket
 * IPv6 literals while a bare value is matched as-is in isAllowedHost.
 */
private val allowedHosts = setOf("127.0.0.1", "localhost", "::1", "[::1]")

/**
 * Intercepts requests to allow only local hosts and origins.
 *
 * Rejects requests with disallowed Host or Origin/Referer headers.
 */
internal fun Application.installHostValidation() {
    // The Setup phase runs before the Plugins phase used by installAuthCheck, so a foreign host is
    // refused with 403 before any token is checked. finish() stops the remaining phases, so no
    // route handler runs.
    intercept(ApplicationCallPipeline.Setup) {
        val hostHeader = context.request.host()
        val origin = context.request.headers["Origin"]
        val referer = context.request.headers["Referer"]

        if (!isAllowedHost(hostHeader)) {
            context.respond(HttpStatusCode.Forbidden)
            finish()
            return@intercept
        }

        // Origin and Referer are only checked when present, so clients that send neither pass on
        // the Host check alone.
        if (origin != null && !isAllowedOrigin(origin)) {
            LOG.debug("Origin $origin is not a local origin. Disallowed.")
            context.respond(HttpStatusCode.Forbidden)
            finish()
            return@intercept
        }

        if (referer != null && !isAllowedOrigin(referer)) {
            LOG.debug("Referer $referer is not a local origin. Disallowed.")
            context.respond(HttpStatusCode.Forbidden)
            finish()
            return@intercept
        }
    }
}

/**
 * Intercepts requests to check for a valid auth token.
 *
 * Requests without the token are rejected with 401. When [tokenValidator] is present and returns false,
 * the request is rejected with 401 as well.
 */
internal fun Application.installAuthCheck(tokenValidator: ((String) -> Boolean)?) {
    // When tokenValidator is null, any token that is present is accepted, including an empty
    // header value. Only a missing header is rejected in that case.
    intercept(ApplicationCallPipeline.Plugins) {
        val authToken = context.request.headers["AMPL-MCP-Auth-Token"]
        if (authToken == null) {
            LOG.debug("Missing auth token in request")
            context.response.status(HttpStatusCode.Unauthorized)
            context.respond("MCP server is running in restricted mode. Please provide authorization token via AMPL-MCP-Auth-Token header")
            finish()
        } else {
            if (tokenValidator != null && !tokenValidator(authToken)) {
                LOG.debug("Invalid auth token in request")
                context.response.status(HttpStatusCode.Unauthorized)
                context.respond("Invalid authorization token")
                finish()
            }
        }
    }
}

/**
 * Strips a port before matching. For example, "localhost:8080" gives "localhost" and "[::1]:8080"
 * gives "[::1]". "example.com:80" gives "example.com", which is rejected.
 */
private fun isAllowedHost(host: String): Boolean {
    val trimmed = host.trim()
    // IPv6 literals contain ':' themselves, so the port is only cut off after the closing bracket
    val hostname = when {
        trimmed.startsWith("[") -> trimmed.substringBefore(']') + "]"
        // A bare "::1" is matched here directly, because the fallback branch would cut it at the
        // first ':' and leave an empty string.
        trimmed in allowedHosts -> trimmed
        else -> trimmed.substringBefore(':').trim()
    }
    return hostname in allowedHosts
}

private fun isAllowedOrigin(uri: String): Boolean {
    return try {
        // Only the host of the URL is compared, so paths and ports in Origin or Referer do not
        // matter. Values that URL cannot parse throw and are refused.
        val host = URL(uri).host
        isAllowedHost(host)
    } catch (_: Exception) {
        false
    }
}

/**
 * Registers the SSE endpoints (`/sse` + `/message`), the Streamable HTTP
 * endpoint (`/stream`) and a `/health` endpoint.
 */
internal fun Application.mcpSse(block: suspend (ApplicationCall, Transport, String) -> ServerSession) {
    // Maps SSE session ids to their transports, for routing POST /message. Entries are added when
    // a stream opens and removed when its session closes.
    val transports = ConcurrentMap<String, SseServerTransport>()
    // Maps Streamable HTTP session ids to sessions. createStreamableSession is the only place
    // entries are added, and it runs only for an initialize POST without a session header.
    val streamableSessions = ConcurrentMap<String, StreamableSession>()
    install(SSE)

    routing {
        sse("/sse") {
            val transport = SseServerTransport("/message", this)
            val sessionId = transport.sessionId
            transports[sessionId] = transport
            // Runs once per SSE connection. The close hook is attached only after block returns,
            // and the transport is already in the map at that point.
            val serverSession = block(call, transport, sessionId)
            serverSession.onClose {
                transports.remove(sessionId)
            }
        }
        post("/message") {
            // A missing or unknown sessionId both get a plain-text 404.
            val sessionId = call.request.queryParameters["sessionId"]
            val transport = sessionId?.let { transports[it] }
            if (transport == null) {
                call.respondText("Session not found", status = HttpStatusCode.NotFound)
                return@post
            }
            handleSsePostMessage(transport)
        }
        route("/stream") {
            // All three verbs share one map, but only POST can create a session.
            post { handleStreamablePost(streamableSessions, block) }
            get { handleStreamableGet(streamableSessions) }
            delete { handleStreamableDelete(streamableSessions) }
        }
        get("/health") {
            call.respondText("OK")
        }
    }
}

internal suspend fun RoutingContext.handleStreamablePost(
    sessions: ConcurrentMap<String, StreamableSession>,
    block: suspend (ApplicationCall, Transport, String) -> ServerSession,
) {
    // The body is read as raw text instead of being received as a typed message, so it can be
    // decoded as a single message or a batch. Read failures become JSON-RPC errors rather than
    // Ktor's default responses.
    val rawBody = try {
        val charset = try {
            // A body with no charset is read as UTF-8. A malformed Content-Type is turned into a
            // BadRequestException, which the outer catch answers with a 400.
            call.request.contentCharset() ?: Charsets.UTF_8
        } catch (cause: BadContentTypeFormatException) {
            throw BadRequestException(
                "Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}",
                cause
            )
        }
        val channel = call.receiveNullable<ByteReadChannel>()
            ?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())
        channel.readRemaining().readText(charset)
    } catch (t: Throwable) {
        // Cancellation is rethrown so a cancelled request coroutine is not reported to the client
        // as a bad body.
        if (t is CancellationException) throw t
        respondJsonError(HttpStatusCode.BadRequest, -32700, "Failed to read request body: ${t.message ?: "unknown error"}")
        return
    }

    val parsed = try {
        // If any element of a batch fails to decode, the whole body is rejected with one error.
        parseMessages(rawBody)
    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        respondJsonError(HttpStatusCode.BadRequest, -32700, "Invalid JSON-RPC payload: ${t.message ?: t::class.java.simpleName}")
        return
    }

    val sessionHeader = call.request.headers["mcp-session-id"]
    // Only a request whose method is initialize counts; notifications and responses never start a
    // session. In a batch, one initialize request is enough.
    val isInit = parsed.messages.any {
        val request = it as? JSONRPCRequest ?: return@any false
        request.method == Method.Defined.Initialize.value
    }

    // The header takes precedence. An unknown id gets a 404 even when the body is an initialize
    // request, so a client starting over must omit the header.
    val session = if (sessionHeader != null) {
        sessions[sessionHeader] ?: run {
            respondJsonError(HttpStatusCode.NotFound, -32000, "Streamable HTTP session not found")
            return
        }
    } else if (isInit) {
        createStreamableSession(call, sessions, block)
    } else {
        respondJsonError(HttpStatusCode.BadRequest, -32000, "Missing mcp-session-id header")
        return
    }

    // The batch flag is passed along with the decoded list, so the transport knows whether the
    // client sent an array or a single message.
    session.transport.handlePost(call, parsed.messages, parsed.isBatch)
}

internal suspend fun RoutingContext.handleStreamableGet(
    sessions: ConcurrentMap<String, StreamableSession>,
) {
    // findStreamableSession has already sent the error response when it returns null, so nothing
    // more is written here.
    val session = findStreamableSession(sessions) ?: return
    session.transport.handleGet(call)
}

internal suspend fun RoutingContext.handleStreamableDelete(
    sessions: ConcurrentMap<String, StreamableSession>,
) {
    val session = findStreamableSession(sessions) ?: return
    session.transport.handleDelete(call)
}

/**
 * Shared by GET and DELETE. A missing header gets 400 and an unknown id gets 404, both as JSON-RPC
 * errors with a null id.
 */
private suspend fun RoutingContext.findStreamableSession(
    sessions: ConcurrentMap<String, StreamableSession>,
): StreamableSession? {
    val sessionId = call.request.headers["mcp-session-id"]
    if (sessionId == null) {
        respondJsonError(HttpStatusCode.BadRequest, -32000, "Missing mcp-session-id header")
        return null
    }
    return sessions[sessionId] ?: run {
        respondJsonError(HttpStatusCode.NotFound, -32000, "Streamable HTTP session not found")
        return null
    }
}

private suspend fun createStreamableSession(
    applicationCall: ApplicationCall,
    sessions: ConcurrentMap<String, StreamableSession>,
    block: suspend (ApplicationCall, Transport, String) -> ServerSession,
): StreamableSession {
    val transport = StreamableHttpServerTransport()
    transport.onError {
        // Disconnects are expected when a client goes away, so they are logged at debug level. All
        // other transport errors are logged as errors.
        if (it.isClosedConnectionException()) {
            LOG.debug("Streamable HTTP connection closed for session ${transport.sessionId}: ${it.message}")
        } else {
            LOG.error("Error in Streamable HTTP transport for session ${transport.sessionId}", it)
        }
    }
    // Pass the transport's session id to `block` so the caller can key its session by the same id
    // that is used for the `mcp-session-id` header.
    val sessionId = transport.sessionId
    val serverSession = block(applicationCall, transport, sessionId)
    // Removing by the transport's id keeps the map in step with the id that is sent back to the
    // client as mcp-session-id.
    serverSession.onClose {
        LOG.info("Streamable HTTP session closed: ${transport.sessionId}")
        sessions.remove(transport.sessionId)
    }

    val session = StreamableSession(transport, serverSession)
    // The entry is stored only after block returns. If block throws, no session is registered and
    // the exception leaves this POST handler.
    sessions[transport.sessionId] = session
    LOG.info("New Streamable HTTP session established: ${transport.sessionId}")
    return session
}

private fun parseMessages(body: String): ParsedMessages {
    // A top-level array is a batch. For example, "[{…},{…}]" gives two messages with isBatch true,
    // "{…}" gives one message with isBatch false, and "[]" gives an empty batch.
    val parsed = McpJson.parseToJsonElement(body)
    return when (parsed) {
        is JsonArray -> ParsedMessages(parsed.map(::decodeMessage), isBatch = true)
        else -> ParsedMessages(listOf(decodeMessage(parsed)), isBatch = false)
    }
}

private fun decodeMessage(element: JsonElement): JSONRPCMessage =
    McpJson.decodeFromJsonElement(JSONRPCMessage.serializer(), normalizeRootUris(element))

/**
 * Converts `roots/list` result URIs that are not `file:` URIs (e.g. plain paths like `/Users/...`)
 * into `file://` URIs before message decoding.
 */
private fun normalizeRootUris(element: JsonElement): JsonElement {
    // Returns the same instance whenever no URI changes. normalizeRootUrisInBody relies on that
    // identity to skip re-serialising the body.
    val message = element as? JsonObject ?: return element
    val result = message["result"] as? JsonObject ?: return element
    val roots = result["roots"] as? JsonArray ?: return element

    var changed = false
    val normalizedRoots = roots.map { rootElement ->
        val rootObject = rootElement as? JsonObject ?: return@map rootElement
        // Roots that are not objects, or that lack a string uri, are copied through untouched.
        val uri = (rootObject["uri"] as? JsonPrimitive)?.takeIf { it.isString }?.content ?: return@map rootElement
        val normalized = normalizeRootUri(uri)
        if (normalized == uri) {
            rootElement
        } else {
            changed = true
            // Map plus replaces only the uri key, so other root fields such as a name are kept.
            JsonObject(rootObject + ("uri" to JsonPrimitive(normalized)))
        }
    }

    if (!changed) return element
    val updatedResult = JsonObject(result + ("roots" to JsonArray(normalizedRoots)))
    return JsonObject(message + ("result" to updatedResult))
}

private fun normalizeRootUri(uri: String): String {
    if (uri.startsWith("file:")) return uri
    return runCatching { Path.of(uri).toUri().toString() }.getOrElse {
        // Used only when the string is not a valid path for this platform. Backslashes become
        // slashes, and a leading slash is added so the result always has three slashes after
        // "file:".
        val forwardSlashed = uri.replace('\\', '/')
        "file://${if (forwardSlashed.startsWith("/")) forwardSlashed else "/$forwardSlashed"}"
    }
}

internal suspend fun RoutingContext.handleSsePostMessage(transport: SseServerTransport) {
    val rawBody = try {
        val ct = call.request.contentType()
        // This path accepts only JSON. A failed check throws IllegalStateException, which the
        // catch below turns into a plain-text 400, unlike the JSON-RPC errors of the Streamable
        // path.
        check(ct.match(ContentType.Application.Json)) { "Unsupported content-type: $ct" }
        val charset = try {
            call.request.contentCharset() ?: Charsets.UTF_8
        } catch (cause: BadContentTypeFormatException) {
            throw BadRequestException(
                "Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}",
                cause
            )
        }
        val channel = call.receiveNullable<ByteReadChannel>()
            ?: throw CannotTransformContentToTypeException(typeOf<ByteReadChannel>())
        channel.readRemaining().readText(charset)
    } catch (e: Exception) {
        call.respondText("Invalid message: ${e.message}", status = HttpStatusCode.BadRequest)
        return
    }

    try {
        // URIs are normalised on the raw text because the SSE transport takes the body as a string
        // rather than a decoded message.
        transport.handleMessage(normalizeRootUrisInBody(rawBody))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        call.respondText("Error handling message: ${e.message}", status = HttpStatusCode.BadRequest)
        return
    }

    // The 202 only acknowledges that the message was handed to the transport.
    call.respondText("Accepted", status = HttpStatusCode.Accepted)
}

private fun normalizeRootUrisInBody(rawBody: String): String = try {
    val rootElement = McpJson.parseToJsonElement(rawBody)
    val normalizedElement = normalizeRootUris(rootElement)
    // Re-encoding happens only when a root URI actually changed, so untouched bodies reach the
    // transport byte for byte.
    if (normalizedElement === rootElement) rawBody else normalizedElement.toString()
} catch (_: Throwable) {
    // Bodies that cannot be parsed are passed on unchanged.
    rawBody
}

private suspend fun RoutingContext.respondJsonError(status: HttpStatusCode, code: Int, message: String) {
    val json = buildJsonObject {
        put("jsonrpc", JsonPrimitive("2.0"))
        put("error", buildJsonObject {
            put("code", JsonPrimitive(code))
            put("message", JsonPrimitive(message))
        })
        // The id is null because these errors are sent before any request id is known.
        put("id", JsonNull)
    }
    call.respondText(json.toString(), ContentType.Application.Json, status)
}

/**
 * Binds an [HttpRequestElement] for this request to the coroutine context so that it can be accessed downstream
 * via [httpRequestOrNull].
 */
internal fun Application.installHttpRequestPropagation() {
    // The Call phase wraps routing, so every route handler runs inside a context that carries the
    // request element.
    intercept(ApplicationCallPipeline.Call) {
        withContext(HttpRequestElement(context.request)) {
            proceed()
        }
    }
}

val CoroutineContext.httpRequestOrNull: ApplicationRequest?
    get() {
        // Returns null in any coroutine that was not started under the propagation interceptor.
        val element = this[HttpRequestElement] ?: return null
        return element.request
    }
