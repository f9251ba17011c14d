/*
 * Drives the MCP server over HTTP as a client would, posting JSON-RPC messages to the /stream
 * endpoint. A client first sends initialize to get a session id from the mcp-session-id header,
 * then sends tools/list and tools/call with that header. startedServer must come first in each
 * test: it sets the port, opens the project that brings the server up and waits for it. The tests
 * cover the handshake and a tool call, the refusal of bad sessions, origins and bodies, and the
 * JPA and Spring tools answering from sources written into the folder.
 */
package com.telsaria.mcp.server

import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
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
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class McpServerTest {
    private val host = ExampleHost()
    private val http = HttpClient.newHttpClient()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    private fun startedServer(folder: Path): String {
        // Binds port 0 to get a free port from the system and closes it at once so the server can
        // take it; the port is only likely to stay free, not reserved.
        McpServerSettings.state.mcpServerPort = ServerSocket(0).use { it.localPort }
        host.openProject(folder)
        val server = service<McpServerService>()
        // Polls every 50 ms for up to 30 seconds and then asserts, so a server that never starts
        // fails here rather than in a request.
        val deadline = System.currentTimeMillis() + 30_000
        while (!server.isServerRunning() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(server.isServerRunning())
        // The base URL uses the port reported by the running server through getActualPort.
        return "http://127.0.0.1:${server.getActualPort()}"
    }

    /**
     * Extra headers come as name, value pairs in one vararg; chunked(2) groups them, so
     * "mcp-session-id", session adds one header, while an odd count leaves a one-element chunk
     * that the destructuring cannot take apart.
     */
    private fun post(url: String, body: String, vararg headers: String): HttpResponse<String> {
        val request = HttpRequest.newBuilder(URI(url)).POST(HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json").header("Accept", "application/json, text/event-stream")
        headers.toList().chunked(2).forEach { (name, value) -> request.header(name, value) }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString())
    }

    @Test
    fun `the server a project start brings up answers initialize, lists the registered tools and calls one for the project`(@TempDir folder: Path) {
        val base = startedServer(folder)
        val init = post(
            "$base/stream",
            """{"jsonrpc":"2.0","id":1,"method":"initialize","params":{"protocolVersion":"2025-03-26","capabilities":{},"clientInfo":{"name":"test","version":"1"}}}"""
        )
        assertEquals(200, init.statusCode())
        assertTrue("serverInfo" in init.body(), init.body())
        // The session id comes back only as a response header; if it is missing, orElse gives null
        // and assertNotNull fails.
        val session = assertNotNull(init.headers().firstValue("mcp-session-id").orElse(null))

        val tools = post("$base/stream", """{"jsonrpc":"2.0","id":2,"method":"tools/list"}""", "mcp-session-id", session)
        assertEquals(200, tools.statusCode())
        // The tool name is matched with its quotes, so a longer name that contains it does not
        // count.
        assertTrue("\"list_run_configurations\"" in tools.body(), tools.body())

        val call = post(
            "$base/stream",
            """{"jsonrpc":"2.0","id":3,"method":"tools/call","params":{"name":"list_run_configurations","arguments":{"projectPath":"$folder"}}}""",
            "mcp-session-id", session
        )
        assertEquals(200, call.statusCode())
        // A failing tool still answers 200, reporting isError true in its result, so the body is
        // checked for that flag as well as the status.
        assertTrue("configurations" in call.body() && "\"isError\":true" !in call.body(), call.body())
    }

    @Test
    fun `requests without a session, with an unknown one or from a foreign origin are refused`(@TempDir folder: Path) {
        val base = startedServer(folder)
        val list = """{"jsonrpc":"2.0","id":2,"method":"tools/list"}"""
        // 400 for no session id, 404 for an unknown one, 403 for a foreign Origin and 400 for a
        // body that is not JSON; the Origin request has no session yet gets 403, so the origin is
        // checked before the session.
        assertEquals(400, post("$base/stream", list).statusCode())
        assertEquals(404, post("$base/stream", list, "mcp-session-id", "unknown").statusCode())
        assertEquals(403, post("$base/stream", list, "Origin", "http://example.org").statusCode())
        assertEquals(400, post("$base/stream", "{not json").statusCode())
    }

    @Test
    fun `the JPA and Spring tools answer from the project's entities and controllers`(@TempDir folder: Path) {
        // pom.xml makes the folder a Maven project. The annotations are written as minimal
        // sources, with Controller meta-annotated by Component and RestController by Controller,
        // as in Spring.
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val java = folder.resolve("src/main/java")
        mapOf(
            "jakarta/persistence/Entity.java" to "package jakarta.persistence;\npublic @interface Entity {}\n",
            "jakarta/persistence/Id.java" to "package jakarta.persistence;\npublic @interface Id {}\n",
            "org/springframework/stereotype/Component.java" to "package org.springframework.stereotype;\npublic @interface Component {}\n",
            "org/springframework/stereotype/Controller.java" to "package org.springframework.stereotype;\n@Component\npublic @interface Controller {}\n",
            "org/springframework/web/bind/annotation/RestController.java" to
                "package org.springframework.web.bind.annotation;\n@org.springframework.stereotype.Controller\npublic @interface RestController {}\n",
            "org/springframework/web/bind/annotation/GetMapping.java" to
                "package org.springframework.web.bind.annotation;\npublic @interface GetMapping {\n    String[] value() default {};\n}\n",
            "com/example/Book.java" to "package com.example;\nimport jakarta.persistence.*;\n@Entity\npublic class Book {\n    @Id\n    private Long id;\n    private String title;\n}\n",
            "com/example/BookController.java" to "package com.example;\nimport org.springframework.web.bind.annotation.*;\n" +
                "@RestController\npublic class BookController {\n    @GetMapping(\"/books\")\n    public String books() {\n        return \"\";\n    }\n}\n",
        ).forEach { (path, text) -> Files.writeString(java.resolve(path).also { Files.createDirectories(it.parent) }, text) }
        val base = startedServer(folder)
        // Only the session id is needed here; get throws if the header is absent.
        val session = post("$base/stream", """{"jsonrpc":"2.0","id":1,"method":"initialize","params":{"protocolVersion":"2025-03-26","capabilities":{},"clientInfo":{"name":"test","version":"1"}}}""")
            .headers().firstValue("mcp-session-id").get()
        // arguments is pasted right after projectPath, so it is either empty or starts with a
        // comma.
        fun call(tool: String, arguments: String) = post("$base/stream",
            """{"jsonrpc":"2.0","id":2,"method":"tools/call","params":{"name":"$tool","arguments":{"projectPath":"$folder"$arguments}}}""", "mcp-session-id", session).body()

        // The tool's JSON comes as an escaped string inside the response, hence the
        // backslash-quoted keys in every expected fragment.
        assertTrue("""\"qualifiedName\":\"com.example.Book\"""" in call("list_all_domain_entities", ""))
        // Attributes are given as a fully qualified type and a name, in field order: id, then
        // title.
        assertTrue("""\"attributes\":[\"java.lang.Long id\",\"java.lang.String title\"]""" in call("get_entity_details", ""","entityFqn":"com.example.Book""""))
        // An unknown entity is answered with a message naming it, not with an HTTP error.
        assertTrue("Entity com.example.Nope not found" in call("get_entity_details", ""","entityFqn":"com.example.Nope""""))
        // The endpoint joins the GetMapping path, GET as its method and the handler written as
        // class#method.
        assertTrue("""{\"url\":\"/books\",\"methods\":[\"GET\"],\"methodFqn\":\"com.example.BookController#books\"}""" in call("list_project_endpoints", ""))
    }
}
