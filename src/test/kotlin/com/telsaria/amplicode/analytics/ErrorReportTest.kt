/*
 * Checks that the IDE's error report submitter sends a report to the Sentry endpoint named in the
 * registry. A local HttpServer records each request's path and body, unzipping gzip bodies, into a
 * queue. The test points the DSN registry key at that server, opens a project and calls submit on
 * the single errorHandler extension. It then checks the envelope's path and content and the status
 * passed back to the IDE. tearDown closes Sentry before stopping the server and resetting the
 * registry, and only then disposes the host.
 */
package com.telsaria.amplicode.analytics

import com.intellij.openapi.diagnostic.ErrorReportSubmitter
import com.intellij.openapi.diagnostic.IdeaLoggingEvent
import com.intellij.openapi.diagnostic.SubmittedReportInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.sun.net.httpserver.HttpServer
import com.telsaria.ampintellij.licensing.um.UniqueComputerId
import com.telsaria.ampjpb.reporting.SentryInitializer
import example.ExampleHost
import io.sentry.Sentry
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import javax.swing.JPanel
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ErrorReportTest {
    private val host = ExampleHost()
    /**
     * Hands path/body pairs from the server's handler thread to the test thread; poll with a
     * timeout lets the test wait for them.
     */
    private val received = LinkedBlockingQueue<Pair<String, String>>()
    // the stand-in of the Sentry server, on this machine
    private val sentry = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.let { if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it }
            received += exchange.requestURI.path to body.readAllBytes().decodeToString()
            // Length -1 sends a 200 with no body, which is enough for the client to count the
            // request as delivered.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }

    @AfterEach
    fun tearDown() {
        Sentry.close()
        sentry.stop(0)
        // The DSN key is reset so later tests start from the default value, not this server's
        // port.
        Registry.get(SentryInitializer.DSN_REGISTRY_KEY).resetToDefault()
        Disposer.dispose(host)
    }

    @Test
    fun `a submitted error goes to the Sentry server the registry names, with the user's details, and the IDE hears it was sent`(@TempDir folder: Path) {
        // In this DSN, public is the key, the local server is the host, and 7 is the project id.
        // Sentry derives the /api/7/envelope/ path checked below from that id.
        Registry.get(SentryInitializer.DSN_REGISTRY_KEY).setValue("http://public@127.0.0.1:${sentry.address.port}/7")
        host.openProject(folder) // its startup sets Sentry up
        val submitted = LinkedBlockingQueue<SubmittedReportInfo>()

        val reporter = ExtensionPointName<ErrorReportSubmitter>("com.intellij.errorHandler").extensionList.single()
        // submit must return true to accept the report. Its callback pushes the
        // SubmittedReportInfo into a queue, because it may arrive on another thread.
        assertTrue(reporter.submit(arrayOf(IdeaLoggingEvent("boom", IllegalStateException("boom"))), "after a click", JPanel()) { submitted += it })

        // Waits up to 20 seconds for the first request; a null result fails with "nothing sent".
        val (path, envelope) = assertNotNull(received.poll(20, TimeUnit.SECONDS), "nothing sent")
        assertEquals("/api/7/envelope/", path)
        assertTrue(""""level":"error"""" in envelope && "IllegalStateException" in envelope && "boom" in envelope, envelope)
        // The text typed by the user and this machine's UniqueComputerId must both travel in the
        // envelope.
        assertTrue(""""User details message":"after a click"""" in envelope && UniqueComputerId.value in envelope, envelope)
        assertEquals(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE, assertNotNull(submitted.poll(20, TimeUnit.SECONDS)).status)
    }
}
