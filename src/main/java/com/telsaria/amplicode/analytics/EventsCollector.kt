/*
 * Each collector gets every event through UsageStatistics.registerEvent.
 */
package com.telsaria.amplicode.analytics

/** Receives every usage event the plug-in records (logs it, sends it on). */
interface EventsCollector {
    fun consumeEvent(event: Event)
}
