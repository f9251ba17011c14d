/*
 * Holds the date and time pattern strings offered for a temporal request parameter, and gives each
 * one a localized tooltip. availableFormats returns the patterns in display order. tooltipText
 * maps a pattern back to its message by exact string match through SpringBundle. A new pattern
 * needs a constant, an entry in the list, a branch in the when and a matching bundle key, or it is
 * listed without a tooltip.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampsbb.msg.SpringBundle

/**
 * Pattern strings offered as choices for a temporal request parameter, each with a localized
 * tooltip.
 */
object DateTimeFormats {
    const val DAY_MONTH_YEAR_WITH_HOUR_AND_MINUTES = "dd/MM/yyyy HH:mm"
    const val DAY_MONTH_YEAR_WITH_HOUR_MINUTES_SECONDS = "dd/MM/yyyy HH:mm:ss"
    /**
     * These three use the same letters and differ only in field order, so the same text is split
     * into different fields under each.
     */
    const val MONTH_DAY_YEAR = "MM/dd/yy"
    const val DAY_MONTH_YEAR = "dd/MM/yy"
    const val YEAR_MONTH_DAY = "yy/MM/dd"
    const val FULL_MONTH_DAY_YEAR = "MMMM d, yyyy"
    /**
     * Single M and d allow an unpadded month and day, unlike the MM/dd form above.
     */
    const val MONTH_DAY_YEAR_NO_ZEROS = "M/d/yy"
    const val HOURS_MINUTES_SECONDS = "HH:mm:ss"
    /**
     * The hh patterns ending in a are the 12-hour counterparts of the HH patterns, with an AM/PM
     * marker.
     */
    const val HOURS_MINUTES_SECONDS_AMPM = "hh:mm:ss a"
    const val HOURS_MINUTES = "HH:mm"
    const val HOURS_MINUTES_AMPM = "hh:mm a"

    /**
     * The order here is the order shown in the options list.
     */
    fun availableFormats(): List<String> =
            listOf(DAY_MONTH_YEAR_WITH_HOUR_AND_MINUTES, DAY_MONTH_YEAR_WITH_HOUR_MINUTES_SECONDS, MONTH_DAY_YEAR, DAY_MONTH_YEAR, YEAR_MONTH_DAY, FULL_MONTH_DAY_YEAR, MONTH_DAY_YEAR_NO_ZEROS, HOURS_MINUTES_SECONDS, HOURS_MINUTES_SECONDS_AMPM, HOURS_MINUTES, HOURS_MINUTES_AMPM)

    /**
     * Matches only the exact constant strings; any other pattern, including a user-typed one or
     * null, gets no tooltip.
     */
    fun tooltipText(pattern: String?): String? =
            when(pattern) {
                // Branches compare by string equality, and each constant value is distinct, so
                // every pattern reaches exactly one key. Each key is a shared prefix followed by
                // the constant's own name.
                DAY_MONTH_YEAR_WITH_HOUR_AND_MINUTES -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.DAY_MONTH_YEAR_WITH_HOUR_AND_MINUTES")
                DAY_MONTH_YEAR_WITH_HOUR_MINUTES_SECONDS -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.DAY_MONTH_YEAR_WITH_HOUR_MINUTES_SECONDS")
                MONTH_DAY_YEAR -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.MONTH_DAY_YEAR")
                DAY_MONTH_YEAR -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.DAY_MONTH_YEAR")
                YEAR_MONTH_DAY -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.YEAR_MONTH_DAY")
                FULL_MONTH_DAY_YEAR -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.FULL_MONTH_DAY_YEAR")
                MONTH_DAY_YEAR_NO_ZEROS -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.MONTH_DAY_YEAR_NO_ZEROS")
                HOURS_MINUTES_SECONDS -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.HOURS_MINUTES_SECONDS")
                HOURS_MINUTES_SECONDS_AMPM -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.HOURS_MINUTES_SECONDS_AMPM")
                HOURS_MINUTES -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.HOURS_MINUTES")
                HOURS_MINUTES_AMPM -> SpringBundle.message("spring.controller.request.param.temporal.pattern.format.HOURS_MINUTES_AMPM")
                else -> null
            }
}
