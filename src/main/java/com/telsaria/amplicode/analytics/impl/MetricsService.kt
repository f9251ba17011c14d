/*
 * Buffers analytics events in memory and sends them in batches through UsmonService. addEvent
 * stamps each event with the current time and session id and puts it in a time-ordered set. A
 * scheduled task runs at once and then 30 seconds after each run ends: it sends the oldest events
 * along with application-wide data, then trims the buffer. Every access to the set is synchronized
 * on the set, since the task and addEvent callers run on different threads.
 */
package com.telsaria.amplicode.analytics.impl

import com.telsaria.ampintellij.licensing.SidUtils
import com.telsaria.ampjpb.reporting.AmplicodeErrorReporterUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationNamesInfo
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.concurrency.AppExecutorUtil
import java.io.IOException
import java.time.Instant
import java.util.Comparator
import java.util.TreeSet
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

@Service(Service.Level.APP)
public class MetricsService : Disposable {

    /**
     * Computed on the first createRequest call and reused for every later request.
     */
    private val commonData: AppCommonMetricsData by lazy {
        val app = ApplicationManager.getApplication()

        AppCommonMetricsData(
            AmplicodeErrorReporterUtils.getUniqueComputerId(),
            pluginVersion = getAmplicodeVersion(),
            environment = AmplicodeErrorReporterUtils.getEnvironment(),
            ideEdition = getIdeEdition(),
            ideVersion = ApplicationInfo.getInstance().strictVersion,
            isEap = app.isEAP,
            isInternal = app.isInternal,
            productName = ApplicationNamesInfo.getInstance().lowercaseProductName,
            osNameAndVersion = SystemInfo.getOsNameAndVersion(),
        )
    }

    /**
     * Events are ordered by timestamp; events within the same millisecond are ordered by identity
     * so the set keeps each of them.
     */
    private val events: TreeSet<MetricsRequest.MetricsEvent> =
        TreeSet(
            Comparator.comparing(MetricsRequest.MetricsEvent::timeUtcMilli)
                .thenComparingInt { event: MetricsRequest.MetricsEvent -> System.identityHashCode(event) }
        )

    private val usmonService = UsmonService.getInstance()

    /**
     * Counts the runs that found the buffer over MAX_EVENTS_SIZE; nothing here resets it, so it
     * counts over the whole life of the service.
     */
    private var relieveOperationCounter = 0

    /**
     * Exceptions are caught inside the task because a fixed-delay task that throws is not run
     * again. The finally block trims the buffer after every run, including runs with nothing to
     * send.
     */
    private var scheduledFuture: ScheduledFuture<*> = AppExecutorUtil.getAppScheduledExecutorService().scheduleWithFixedDelay(
            {
                try {
                    sendMetrics()
                } catch (e: Exception) {
                    return@scheduleWithFixedDelay
                } finally {
                    relieveEventsBuffer()
                }
            },
            0,
            SEND_METRICS_DELAY,
            TimeUnit.MILLISECONDS,
    )

    private fun sendMetrics() {
        // The batch is taken out of the set under the lock, and the lock is released before
        // sending, so addEvent is not held up by the network call.
        val request = synchronized(events) {
            if (events.isEmpty()) {
                return
            }
            val eventsSize = events.size
            // take walks the set in timestamp order, so the batch holds the oldest events: with
            // 350 buffered, 200 go now and 150 wait for the next run.
            val toSendEvents = events.take(eventsSize.coerceAtMost(SEND_EVENTS_BATCH_SIZE))
            val request = createRequest(toSendEvents)
            events.removeAll(toSendEvents)

            return@synchronized request
        }

        try {
            // When the response code is outside 200..299, the batch is put back. The events keep
            // their timestamps, so they sort to the front and go first next time.
            usmonService.sendMetrics(request) { responseCode ->
                if (responseCode !in 200..299) {
                    synchronized(events) {
                        events.addAll(request.events)
                    }
                }
            }
        } catch (e: IOException) {
        }
    }

    /**
     * Identity and version fields come from the cached commonData, while license content is
     * collected again for each request.
     */
    private fun createRequest(finalEvents: List<MetricsRequest.MetricsEvent>): MetricsRequest {
        val licenseInfo = SidUtils.collectLicenseContent()

        val userId = commonData.userId
        val environment = commonData.environment
        val ideEdition = commonData.ideEdition
        val ideVersion = commonData.ideVersion
        val pluginVersion = commonData.pluginVersion
        val staticInfo = mutableMapOf(
            "isEap" to commonData.isEap.toString(),
            "isInternal" to commonData.isInternal.toString(),
            "os" to commonData.osNameAndVersion,
            "productName" to commonData.productName,
            "licenseInfo" to JpaSectionUtils.getLicenseInfo().name,
            "licenseState" to licenseInfo?.state?.name,
            "licenseType" to licenseInfo?.type?.name,
        )

        // The sid is added, passed through SidUtils.hashSid, only while the sendSidInStatistic
        // setting is on; the setting is read for each request.
        if (sendSid()) {
            staticInfo["sid"] = SidUtils.hashSid(licenseInfo?.sid)
        }

        return MetricsRequest(userId, environment, ideEdition, ideVersion, pluginVersion, staticInfo, finalEvents)
    }

    private fun sendSid(): Boolean {
        return StatisticSettings.getInstance().state.sendSidInStatistic
    }

    private fun relieveEventsBuffer() {
        synchronized(events) {
            val eventsSize = events.size
            // The check uses the counter's value before the increment, so ten overflow runs trim
            // the buffer and the eleventh clears it and cancels the task without interrupting it.
            if (eventsSize > MAX_EVENTS_SIZE) {
                // After too many overflows, stop collecting and sending metrics altogether
                if (relieveOperationCounter++ >= MAX_RELIEVE_OPERATIONS) {
                    events.clear()
                    scheduledFuture.cancel(false)
                    return
                }

                log.warn("Metric events are crowded. Events size: $eventsSize")
                // Example: with 1600 events, 1600 - 1500 + 150 = 250 of the oldest are removed,
                // which leaves 1350, 150 below the limit.
                val removeEventsCount = eventsSize - MAX_EVENTS_SIZE + RELIEVE_EVENTS_SIZE
                val toRemoveEvents = events.take(removeEventsCount)

                events.removeAll(toRemoveEvents)
            }
        }
    }

    /**
     * The session id is null when the current session has expired.
     */
    public fun addEvent(eventId: String, params: Map<String, String>) {
        val event =
            MetricsRequest.MetricsEvent(
                key = eventId,
                timeUtcMilli = Instant.now().toEpochMilli(),
                sessionId = getSessionId(),
                tags = params,
            )
        synchronized(events) {
            events += event
        }
    }

    private fun getSessionId(): String? {
        val session = SessionHolder.getInstance().sessionSnapshot
        return if (session.isExpired) {
            null
        } else {
            session.id.toString()
        }
    }

    /**
     * Cancels with interruption; a task already cancelled by relieveEventsBuffer is left alone.
     */
    override fun dispose() {
        if (!scheduledFuture.isCancelled) {
            scheduledFuture.cancel(true)
        }
    }

    companion object {

        public const val SEND_METRICS_DELAY: Long = 30_000

        public const val MAX_EVENTS_SIZE: Int = 1500

        public const val RELIEVE_EVENTS_SIZE: Int = 150

        public const val SEND_EVENTS_BATCH_SIZE: Int = 200

        public const val MAX_RELIEVE_OPERATIONS: Int = 10

        private val log: Logger = logger<MetricsService>()

        public fun getInstance(): MetricsService = service<MetricsService>()
    }

    private fun getAmplicodeVersion(): String? = findAmplicodePlugin()?.version

    private fun findAmplicodePlugin(): IdeaPluginDescriptor? {
        return PluginManagerCore.getPlugins().find {
            val idString = "com.telsaria.amplicode"
            idString == it.pluginId.idString
        }
    }

    /**
     * OpenIDE and GIGA product names take priority. Without an edition name, the build prefix
     * before the first dash is mapped, so a build starting with IU- gives Ultimate Edition, and an
     * unknown prefix is returned as it is.
     */
    private fun getIdeEdition(): String {
        val namesInfo = ApplicationNamesInfo.getInstance()
        val fullProductName = namesInfo.fullProductName
        if (fullProductName != null) {
            if (fullProductName.startsWith("OpenIDE", ignoreCase = true)) {
                return "OpenIDE"
            } else if (fullProductName.startsWith("GIGA", ignoreCase = true)) {
                return "GIGA IDE"
            }
        }
        val editionName = namesInfo.editionName
        if (editionName.isNullOrEmpty()) {
            val ideBuild = ApplicationInfo.getInstance().build.asString()
            val buildPrefix = ideBuild.substringBefore("-")
            return when {
                buildPrefix.equals("IC", true) -> "Community Edition"
                buildPrefix.equals("IU", true) -> "Ultimate Edition"
                else -> buildPrefix
            }
        }
        return editionName
    }
}
