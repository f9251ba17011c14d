package com.telsaria.amplicode.analytics

import com.intellij.openapi.diagnostic.ErrorReportSubmitter
import com.intellij.openapi.diagnostic.IdeaLoggingEvent
import com.intellij.openapi.diagnostic.SubmittedReportInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import com.telsaria.ampintellij.licensing.um.UniqueComputerId
import example.ExampleHost
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.swing.JPanel
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ErrorReportTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        Sentry.close()
        Disposer.dispose(host)
    }

    @Test
    fun `a submitted error goes to Sentry as an error event with the user's details, and the IDE hears it was sent`(@TempDir folder: Path) {
        host.openProject(folder) // its startup sets Sentry up
        val sent = LinkedBlockingQueue<SentryEvent>()
        // the stand-in of the Sentry server: events are taken before they leave
        Sentry.getCurrentScopes().options.setBeforeSend { event, _ -> sent += event; null }
        val submitted = LinkedBlockingQueue<SubmittedReportInfo>()
        val error = IllegalStateException("boom")

        val reporter = ExtensionPointName<ErrorReportSubmitter>("com.intellij.errorHandler").extensionList.single()
        assertTrue(reporter.submit(arrayOf(IdeaLoggingEvent("boom", error)), "after a click", JPanel()) { submitted += it })

        val event = assertNotNull(sent.poll(20, TimeUnit.SECONDS), "nothing sent")
        assertSame(error, event.throwable)
        assertEquals(SentryLevel.ERROR, event.level)
        assertEquals("after a click", event.getExtra("User details message"))
        assertEquals(UniqueComputerId.value, event.user?.id)
        assertEquals(SubmittedReportInfo.SubmissionStatus.NEW_ISSUE, assertNotNull(submitted.poll(20, TimeUnit.SECONDS)).status)
    }
}
