/*
 * Builds the command line for a separate JVM and is that JVM's entry point. The JVM bridges a
 * client speaking MCP on stdin and stdout to the IDE's MCP server over SSE on localhost. The port
 * and optional auth token pass from createStdioMcpServerCommandLine to main in two environment
 * variables.
 */
package com.telsaria.mcp.server

import com.intellij.execution.configurations.GeneralCommandLine
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.sse.SSE
import io.ktor.client.request.header
import io.modelcontextprotocol.kotlin.sdk.client.SseClientTransport
import io.modelcontextprotocol.kotlin.sdk.server.StdioServerTransport
import java.io.File
import java.nio.file.Paths
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.io.asSink
import kotlinx.io.asSource
import kotlinx.io.buffered

/** Environment variable that gives the stdio runner the port of the IDE's MCP server. */
private const val PORT_ENV = "AMPL_MCP_SERVER_PORT"

/** Environment variable that gives the stdio runner the auth token it sends as [AMPL_MCP_AUTH_TOKEN]. */
private const val AUTH_TOKEN_ENV = "AMPL_MCP_AUTH_TOKEN"

/**
 * Marks this module's own classes (the stdio runner) on the runner's classpath.
 */
internal object ClassPathMarker

/**
 * The command line of the stdio MCP runner: the IDE's java with the jars of
 * [McpStdioRunnerClasspath], running [McpStdioRunner] against the MCP server on localhost:[port].
 * [authToken], when given, is passed on for the server's auth header.
 */
fun createStdioMcpServerCommandLine(port: Int, authToken: String?): GeneralCommandLine {
    // Uses the running JVM's launcher. A backslash file separator marks Windows, which needs
    // java.exe.
    val java = Paths.get(System.getProperty("java.home"), "bin", if (File.separatorChar == '\\') "java.exe" else "java")
    // Each class stands for the jar (or class folder) it was loaded from.
    val classpath = McpStdioRunnerClasspath.CLASSPATH_CLASSES
        .mapNotNull { it.protectionDomain?.codeSource?.location?.toURI()?.let { uri -> Paths.get(uri).toString() } }
        .distinct()
    // Entries are joined with the platform path separator: a.jar:b.jar on Unix and a.jar;b.jar on
    // Windows. Classes without a code source were dropped, and a jar shared by several classes is
    // listed once.
    val commandLine = GeneralCommandLine(java.toString(), "-cp", classpath.joinToString(File.pathSeparator), McpStdioRunner::class.java.name)
        .withEnvironment(PORT_ENV, port.toString())
    // With no token the variable stays unset, and main then sends no auth header.
    if (authToken != null) commandLine.withEnvironment(AUTH_TOKEN_ENV, authToken)
    return commandLine
}

/**
 * The stdio MCP runner: relays the JSON-RPC messages of its stdin/stdout to the IDE's MCP server
 * (SSE transport on localhost) and back, until either side closes.
 */
object McpStdioRunner {
    @JvmStatic
    fun main(args: Array<String>) = runBlocking {
        // A missing or non-numeric port, such as abc, stops the runner with IllegalStateException
        // before anything connects.
        val port = System.getenv(PORT_ENV)?.toIntOrNull() ?: error("$PORT_ENV is not set")
        val authToken = System.getenv(AUTH_TOKEN_ENV)
        val client = HttpClient(CIO) { install(SSE) }
        val server = SseClientTransport(client, "http://localhost:$port/sse", null) {
            if (authToken != null) header(AMPL_MCP_AUTH_TOKEN, authToken)
        }
        val stdio = StdioServerTransport(System.`in`.asSource().buffered(), System.out.asSink().buffered())
        val closed = CompletableDeferred<Unit>()
        stdio.onMessage { server.send(it) }
        server.onMessage { stdio.send(it) }
        // Whichever side closes first completes the deferred; the second complete does nothing.
        stdio.onClose { closed.complete(Unit) }
        server.onClose { closed.complete(Unit) }
        server.start()
        stdio.start()
        closed.await()
        // Shutdown closes both transports first, then the HTTP client the SSE transport uses.
        stdio.close()
        server.close()
        client.close()
    }
}
