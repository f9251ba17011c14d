/*
 * Converts a licence end date into days remaining in the system's time zone.
 */
package com.telsaria.ampintellij.licensing.su

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date

object SubscriptionDateUtils {
    /** Whole days from today to the day the licence ends: 0 on its last day, negative after it. */
    @JvmStatic
    fun getRemainingDays(endDate: Date): Long {
        // The end is taken as a calendar day in the local zone. For example, an end date tomorrow
        // gives 1 and yesterday gives -1.
        val end = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
        return ChronoUnit.DAYS.between(LocalDate.now(), end)
    }
}
