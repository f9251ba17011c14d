/*
 * Names one class from each library the stdio MCP runner needs (the MCP SDK, the Ktor client and
 * CIO transport, kotlinx coroutines, serialization and io, the Kotlin stdlib and logging) so that
 * each class's origin can be added to that runner's classpath. The class literals are checked at
 * compile time. The Class.forName entries are looked up by name when the object is first
 * initialized, so a missing one throws ClassNotFoundException at that point.
 */
package com.telsaria.mcp.server

/**
 * Classes whose origins are put on the runtime classpath of the stdio MCP runner.
 */
internal object McpStdioRunnerClasspath {
    @JvmField
    val CLASSPATH_CLASSES: List<Class<*>> = listOf(
        // MCP SDK
        ClassPathMarker::class.java,
        io.modelcontextprotocol.kotlin.sdk.server.Server::class.java,
        io.modelcontextprotocol.kotlin.sdk.shared.AbstractTransport::class.java,
        io.modelcontextprotocol.kotlin.sdk.client.SseClientTransport::class.java,
        io.modelcontextprotocol.kotlin.sdk.server.SseServerTransport::class.java,
        io.modelcontextprotocol.kotlin.sdk.client.StdioClientTransport::class.java,
        io.modelcontextprotocol.kotlin.sdk.server.StdioServerTransport::class.java,

        // Logging and Kotlin stdlib
        Class.forName("io.github.oshai.kotlinlogging.KotlinLogging"),
        kotlin.KotlinVersion::class.java,
        Class.forName("kotlin.internal.jdk8.JDK8PlatformImplementations"),
        Class.forName("kotlin.internal.jdk7.JDK7PlatformImplementations"),

        // kotlinx-coroutines-core
        kotlinx.coroutines.CoroutineScope::class.java,
        Class.forName("kotlinx.coroutines.future.FutureKt"),
        Class.forName("kotlin.coroutines.jvm.internal.DebugProbesKt"),

        // MCP server runtime
        io.ktor.client.engine.cio.CIO::class.java,
        io.ktor.client.HttpClient::class.java,
        io.ktor.http.HttpStatusCode::class.java,
        io.ktor.events.Events::class.java,
        io.ktor.serialization.ContentConverter::class.java,
        io.ktor.sse.ServerSentEvent::class.java,
        // ktor CIO transport
        io.ktor.http.cio.HttpHeadersMap::class.java,
        io.ktor.network.sockets.Socket::class.java,
        io.ktor.utils.io.ByteReadChannel::class.java,
        io.ktor.websocket.WebSocketSession::class.java,
        io.ktor.network.tls.TLSConfig::class.java,
        io.ktor.util.AttributeKey::class.java,
        kotlinx.coroutines.Dispatchers::class.java,
        kotlinx.io.Buffer::class.java,
        kotlinx.io.bytestring.ByteString::class.java,
        kotlinx.serialization.Serializable::class.java,
        kotlinx.serialization.json.Json::class.java,

        // slf4j
        org.slf4j.Logger::class.java,
        org.slf4j.jul.JDK14LoggerAdapter::class.java,
    )
}
