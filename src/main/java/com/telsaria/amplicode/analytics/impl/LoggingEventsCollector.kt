/*
 * Writes each consumed event to the IDE log at info level while the
 * amplicode.analytics.enable.logging system property is set.
 */
package com.telsaria.amplicode.analytics.impl

import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.EventsCollector
import com.intellij.openapi.diagnostic.Logger

class LoggingEventsCollector : EventsCollector {

    override fun consumeEvent(event: Event) {
        if (!isEnabled()) return
        
        val logger = Logger.getInstance(LoggingEventsCollector::class.java)
        logger.info("Collected event: $event")
    }

    /**
     * A missing property parses to false, as does anything but "true" in any letter case.
     */
    private fun isEnabled(): Boolean = 
        java.lang.Boolean.parseBoolean(System.getProperty("amplicode.analytics.enable.logging"))
}
