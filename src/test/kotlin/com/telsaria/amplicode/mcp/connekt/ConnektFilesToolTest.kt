/*
 * Checks the list_connekt_files tool of the MCP server. It writes one Connekt script and a Gradle
 * build file into the project folder and moves the IDE config path into a temp directory. It also
 * sets the server port to a free one before opening the project. After waiting for the server, it
 * sends an initialize request, keeps the returned session id, and calls the tool with the project
 * path. The tool's result must name the script and the generated-requests scratch file, but not
 * the build file.
 */
package com.telsaria.amplicode.mcp.connekt

import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import com.telsaria.amplicode.connekt.scratch.AmplicodeSpringConnektScratchService
import com.telsaria.mcp.server.McpServerService
import com.telsaria.mcp.server.settings.McpServerSettings
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ConnektFilesToolTest {
    private val host = ExampleHost()
    private val http = HttpClient.newHttpClient()

    @AfterEach
    fun tearDown() {
        // The config path property is JVM-wide, so it is cleared before the host goes, keeping it
        // out of later tests.
        System.clearProperty("idea.config.path")
        Disposer.dispose(host)
    }

    /**
     * Posts JSON to the MCP endpoint. The Accept header lists both JSON and event streams, and the
     * session header is added only when a session is given. Any status other than 200 fails, with
     * the body shown.
     */
    private fun post(url: String, body: String, session: String? = null): HttpResponse<String> {
        val request = HttpRequest.newBuilder(URI(url)).POST(HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json").header("Accept", "application/json, text/event-stream")
        session?.let { request.header("mcp-session-id", it) }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString()).also { assertEquals(200, it.statusCode(), it.body()) }
    }

    @Test
    fun `the MCP tool lists the project's Connekt scripts and the scratch of generated requests, and no other scripts`(@TempDir folder: Path, @TempDir config: Path) {
        // Points the IDE config directory at a temp folder, so settings written during the run
        // stay out of the real one.
        System.setProperty("idea.config.path", config.toString())
        Files.createDirectories(folder.resolve("http"))
        Files.writeString(folder.resolve("http/users.connekt.kts"), "GET(\"http://localhost:8080/users\")\n")
        // A script of another kind, placed where a careless match could pick it up; the tool must
        // leave it out.
        Files.writeString(folder.resolve("build.gradle.kts"), "plugins { java }\n")
        // Binding port 0 reveals a free port; use closes the socket at once so the server can take
        // that port.
        McpServerSettings.state.mcpServerPort = ServerSocket(0).use { it.localPort }
        val project = host.openProject(folder)
        val scratch = AmplicodeSpringConnektScratchService.getInstance(project).generatedRequestsScratchFile.file.virtualFile.path

        val server = service<McpServerService>()
        val deadline = System.currentTimeMillis() + 30_000
        // Polls every 50 ms for up to 30 seconds. If the server never starts, the loop just ends
        // and the first post fails.
        while (!server.isServerRunning() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val url = "http://127.0.0.1:${server.getActualPort()}/stream"
        val session = post(url, """{"jsonrpc":"2.0","id":1,"method":"initialize","params":{"protocolVersion":"2025-03-26","capabilities":{},"clientInfo":{"name":"test","version":"1"}}}""")
            .headers().firstValue("mcp-session-id").get()
        val result = post(url, """{"jsonrpc":"2.0","id":2,"method":"tools/call","params":{"name":"list_connekt_files","arguments":{"projectPath":"$folder"}}}""", session).body()

        // The scratch file is matched by its name only, the part after the last slash of its path,
        // since the result may render the path differently.
        assertTrue("\"isError\":true" !in result && "users.connekt.kts" in result && scratch.substringAfterLast('/') in result, result)
        assertTrue("build.gradle.kts" !in result, result)
    }
}
