/*
 * Tracks one usage session as a random id, a start time and a last-use time. update starts a new
 * id and start time if the session sat idle longer than ideTimeoutMinutes, then marks it used now.
 * snapshot reads all fields and the expiry flag under the same lock, so readers never see a
 * half-replaced session.
 */
package com.telsaria.amplicode.analytics.impl

import com.intellij.openapi.diagnostic.logger
import java.time.LocalDateTime
import java.util.UUID

class Session {

    private var id: UUID = UUID.randomUUID()

    private var startDateTime: LocalDateTime = LocalDateTime.now()

    private var lastUsageDateTime: LocalDateTime = LocalDateTime.now()

    @Synchronized
    fun update() {
        if (isExpired()) {
            invalidate()
        }
        touch()
    }

    private fun invalidate() {
        logger<Session>().debug("Invalidate session id")
        this.id = UUID.randomUUID()
        logger<Session>().debug("Invalidate start date time")
        this.startDateTime = LocalDateTime.now()
    }

    private fun touch() {
        logger<Session>().debug("Touch session")
        this.lastUsageDateTime = LocalDateTime.now()
    }

    @get:Synchronized
    val snapshot
        get() = SessionSnapshot(id, startDateTime, lastUsageDateTime, isExpired())

    private fun isExpired(): Boolean {
        return lastUsageDateTime < LocalDateTime.now().minusMinutes(ideTimeoutMinutes)
    }
}
