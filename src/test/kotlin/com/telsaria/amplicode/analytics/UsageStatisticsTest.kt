/*
 * Checks that usage events reach the metrics service whose base URL is read from a registry key. A
 * local HttpServer queues the path and body of each request. One test expects the idea_start event
 * of a freshly opened project at /api/metrics. The other turns statistics off while the project
 * opens and on again before recording a tool window event. It then expects the sent body to hold
 * only that later event. tearDown stops the server, resets the key and disposes the host.
 */
package com.telsaria.amplicode.analytics

import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.telsaria.amplicode.analytics.impl.StatisticSettings
import com.sun.net.httpserver.HttpServer
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class UsageStatisticsTest {
    private val host = ExampleHost()
    private val received = LinkedBlockingQueue<Pair<String, String>>()
    private val collector = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            received += exchange.requestURI.path to exchange.requestBody.readAllBytes().decodeToString()
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }

    @AfterEach
    fun tearDown() {
        collector.stop(0)
        Registry.get(URL_KEY).resetToDefault()
        Disposer.dispose(host)
    }

    @Test
    fun `the start event of an opened project is posted as JSON to the metrics service the registry names`(@TempDir folder: Path) {
        // With no trailing slash, the base URL /api plus metrics gives the /api/metrics path
        // asserted below.
        Registry.get(URL_KEY).setValue("http://127.0.0.1:${collector.address.port}/api")
        host.openProject(folder)

        // the sender runs at once and then every 30 seconds
        val (path, body) = assertNotNull(received.poll(45, TimeUnit.SECONDS), "no metrics request")
        assertEquals("/api/metrics", path)
        assertTrue(""""key":"idea_start"""" in body && """"userId":""" in body, body)
    }

    @Test
    fun `events recorded while statistics are turned off are never sent`(@TempDir folder: Path) {
        Registry.get(URL_KEY).setValue("http://127.0.0.1:${collector.address.port}/api/")
        // Statistics are off while the project opens, so idea_start is recorded in that state.
        // They are turned back on before the tool window event.
        val settings = StatisticSettings.getInstance().state
        settings.sendStatistic = false
        val project = host.openProject(folder)
        settings.sendStatistic = true
        Event.register(AmplicodeStatisticsEvents.TOOL_WINDOW, project, "id" to "palette")

        val (_, body) = assertNotNull(received.poll(45, TimeUnit.SECONDS), "no metrics request")
        // The body must carry tool_window and must not carry idea_start, which was recorded while
        // sending was off.
        assertTrue(""""key":"tool_window"""" in body && "idea_start" !in body, body)
    }

    private companion object {
        /**
         * Both tests set and reset this same registry key.
         */
        const val URL_KEY = "amplicode.registry.key.usmon.service.url"
    }
}
