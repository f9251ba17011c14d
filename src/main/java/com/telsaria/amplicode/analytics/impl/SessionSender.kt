/*
 * Periodically reports the current session as a SESSION statistics event, using its own
 * single-thread scheduler. start creates a scheduler only when none is running, so repeated calls
 * do not stack schedules. The interval is read once when start runs, and the first report comes
 * one interval later. Expired sessions are skipped. stop or dispose shuts the scheduler down,
 * after which start can create a new one.
 */
package com.telsaria.amplicode.analytics.impl

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

@Service(Service.Level.APP)
internal class SessionSender : Disposable {

    private var senderExecutorService: ScheduledExecutorService? = null

    fun start() {
        senderExecutorService?.let {
            if (!it.isShutdown && !it.isTerminated) {
                return
            }
        }
        logger<SessionSender>().debug("Schedule sending session info messages")
        val service = Executors.newSingleThreadScheduledExecutor()
        senderExecutorService = service
        service.scheduleWithFixedDelay(
            { sendSessionInfoEvent() },
            sendingSessionEventMinutes, sendingSessionEventMinutes, TimeUnit.MINUTES
        )
    }

    /**
     * Takes a fresh snapshot on each call, whether it is called by the scheduler or directly.
     */
    fun sendSessionInfoEvent() {
        val session = SessionHolder.getInstance().sessionSnapshot
        if (session.isExpired) {
            return
        }
        Event.register(
            AmplicodeStatisticsEvents.SESSION,
            null,
            "session_id" to session.id,
            "start_date_time" to session.startDateTime,
            "last_usage_date_time" to session.lastUsageDateTime,
        )
    }

    fun stop() {
        senderExecutorService?.shutdownNow()
    }

    override fun dispose() {
        stop()
    }

    companion object {

        fun getInstance(): SessionSender = service<SessionSender>()
    }
}
