/*
 * An MCP transport over plain HTTP requests, one instance per session. A POST hands its messages
 * to the session's handler and stays open until send delivers the answers to its requests, matched
 * by id through pendingResponses. Anything send cannot match is queued in outgoing and streamed to
 * a GET as server-sent events. close, which DELETE calls, ends that stream and cancels any waiting
 * POSTs.
 */
package com.telsaria.mcp.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.response.respondTextWriter
import io.modelcontextprotocol.kotlin.sdk.shared.AbstractTransport
import io.modelcontextprotocol.kotlin.sdk.shared.TransportSendOptions
import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCError
import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCMessage
import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCRequest
import io.modelcontextprotocol.kotlin.sdk.types.JSONRPCResponse
import io.modelcontextprotocol.kotlin.sdk.types.McpJson
import io.modelcontextprotocol.kotlin.sdk.types.RequestId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.json.JsonArray

/**
 * Server side of one Streamable HTTP session (`/stream`). A POST hands the client's messages to the MCP session and
 * answers its requests with one JSON body (an array for a batch); messages the server sends on its own (notifications,
 * requests to the client) go out on the event stream a GET opens; a DELETE ends the session.
 */
class StreamableHttpServerTransport : AbstractTransport() {
    val sessionId: String = UUID.randomUUID().toString()

    /**
     * Maps a request id to the waiter of the POST that carried the request. An entry is removed by
     * the answer that completes it, or by close.
     */
    private val pendingResponses = ConcurrentHashMap<RequestId, CompletableDeferred<JSONRPCMessage>>()
    /**
     * Unbounded, so send never suspends. Each message goes to only one GET stream.
     */
    private val outgoing = Channel<JSONRPCMessage>(Channel.UNLIMITED)
    private val closed = AtomicBoolean(false)

    override suspend fun start() {}

    override suspend fun send(message: JSONRPCMessage, options: TransportSendOptions?) {
        val id = when (message) {
            is JSONRPCResponse -> message.id
            is JSONRPCError -> message.id
            else -> null
        }
        val pending = id?.let { pendingResponses.remove(it) }
        // Notifications, requests and answers nobody waits for go to the stream. After close,
        // trySend fails and the message is dropped.
        if (pending != null) pending.complete(message) else outgoing.trySend(message)
    }

    override suspend fun close() {
        if (!closed.compareAndSet(false, true)) return
        outgoing.close()
        // Cancelled waiters make awaitAll in handlePost throw, so open POSTs end instead of
        // hanging.
        pendingResponses.values.forEach { it.cancel() }
        pendingResponses.clear()
        invokeOnCloseCallback()
    }

    suspend fun handlePost(call: ApplicationCall, messages: List<JSONRPCMessage>, isBatch: Boolean) {
        val requests = messages.filterIsInstance<JSONRPCRequest>()
        // Registered before the messages are handed on, so an answer sent at once finds its waiter.
        val answers = requests.map { pendingResponses.computeIfAbsent(it.id) { CompletableDeferred() } }
        call.response.header(MCP_SESSION_ID_HEADER, sessionId)
        try {
            messages.forEach { _onMessage(it) }
        } catch (e: Throwable) {
            invokeOnErrorCallback(e)
            throw e
        }
        // A POST holding only notifications or responses has nothing to wait for and gets 202
        // Accepted.
        if (requests.isEmpty()) {
            call.respond(HttpStatusCode.Accepted)
            return
        }
        // Answers follow request order, not arrival order. For example, a batch of request 1, a
        // notification and request 2 is answered with [1, 2].
        val encoded = answers.awaitAll().map { McpJson.encodeToJsonElement(JSONRPCMessage.serializer(), it) }
        val body = if (isBatch) JsonArray(encoded) else encoded.single()
        call.respondText(body.toString(), ContentType.Application.Json)
    }

    suspend fun handleGet(call: ApplicationCall) {
        call.response.header(MCP_SESSION_ID_HEADER, sessionId)
        call.respondTextWriter(ContentType.Text.EventStream) {
            // Flushing at once sends the headers, so the client sees the stream open before any
            // message arrives. The loop ends when close closes the channel.
            flush()
            for (message in outgoing) {
                write("event: message\ndata: ${McpJson.encodeToString(JSONRPCMessage.serializer(), message)}\n\n")
                flush()
            }
        }
    }

    suspend fun handleDelete(call: ApplicationCall) {
        close()
        call.respond(HttpStatusCode.OK)
    }

    private companion object {
        const val MCP_SESSION_ID_HEADER = "mcp-session-id"
    }
}
