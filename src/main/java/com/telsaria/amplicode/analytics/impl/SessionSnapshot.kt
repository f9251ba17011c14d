/*
 * Immutable record of a session's ID, its start and last-use times, and whether it has expired.
 */
package com.telsaria.amplicode.analytics.impl

import java.time.LocalDateTime
import java.util.UUID

data class SessionSnapshot(
        val id: UUID,
        val startDateTime: LocalDateTime,
        val lastUsageDateTime: LocalDateTime,
        val isExpired: Boolean
)
