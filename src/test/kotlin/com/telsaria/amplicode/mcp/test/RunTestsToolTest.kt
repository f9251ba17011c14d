package com.telsaria.amplicode.mcp.test

import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.junit.JUnitConfigurationType
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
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
import kotlin.test.assertTrue

class RunTestsToolTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        System.clearProperty("idea.config.path")
        Disposer.dispose(host)
    }

    private fun post(url: String, body: String, session: String? = null): HttpResponse<String> {
        val request = HttpRequest.newBuilder(URI(url)).POST(HttpRequest.BodyPublishers.ofString(body))
            .header("Content-Type", "application/json").header("Accept", "application/json, text/event-stream")
        session?.let { request.header("mcp-session-id", it) }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString())
    }

    @Test
    fun `run_tests in a project without Gradle returns the results the JUnit run reports`(@TempDir folder: Path, @TempDir config: Path) {
        System.setProperty("idea.config.path", config.toString())
        Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>b</artifactId><version>1</version></project>")
        // the build tool's wrapper, so that the run's process ends soon (the stand-in's runner starts it before the run is seen as started)
        Files.writeString(folder.resolve("mvnw"), "#!/bin/sh\nsleep 1\n").toFile().setExecutable(true)
        McpServerSettings.state.mcpServerPort = ServerSocket(0).use { it.localPort }
        // the IDE's JUnit plug-in: its configuration type, and its runner's report of each test to the test-status topic
        ConfigurationType.CONFIGURATION_TYPE_EP.point.registerExtension(JUnitConfigurationType(), host)
        val project = host.openProject(folder)
        project.messageBus.connect(host).subscribe(ExecutionManager.EXECUTION_TOPIC, object : ExecutionListener {
            override fun processStarted(executorId: String, env: ExecutionEnvironment, handler: ProcessHandler) {
                val failed = SMTestProxy("testBar", false, "java:test://com.example.FooTest/testBar").apply { setTestFailed("boom", null, false) }
                listOf(SMTestProxy("testFoo", false, "java:test://com.example.FooTest/testFoo"), failed)
                    .forEach { project.messageBus.syncPublisher(SMTRunnerEventsListener.TEST_STATUS).onTestFinished(it) }
            }
        })

        val server = service<McpServerService>()
        val deadline = System.currentTimeMillis() + 30_000
        while (!server.isServerRunning() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val url = "http://127.0.0.1:${server.getActualPort()}/stream"
        val session = post(url, """{"jsonrpc":"2.0","id":1,"method":"initialize","params":{"protocolVersion":"2025-03-26","capabilities":{},"clientInfo":{"name":"test","version":"1"}}}""")
            .headers().firstValue("mcp-session-id").get()
        val result = post(url, """{"jsonrpc":"2.0","id":2,"method":"tools/call","params":{"name":"run_tests","arguments":{"projectPath":"$folder","onlyFailed":false,"timeoutMs":60000}}}""", session).body()

        assertTrue(listOf("com.example.FooTest", "testFoo", "PASSED", "testBar", "FAILED", "boom").all { it in result }, result)
    }
}
