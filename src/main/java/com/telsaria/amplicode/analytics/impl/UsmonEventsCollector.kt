/*
 * Forwards each event to MetricsService as its id plus string-valued parameters. Events are
 * dropped in test or headless runs or when statistics are disabled.
 */
package com.telsaria.amplicode.analytics.impl

import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.EventsCollector
import com.intellij.openapi.application.ApplicationManager

class UsmonEventsCollector : EventsCollector {

    /**
     * Computed once. isDisabled, by contrast, is reread on each event, so toggling the setting or
     * the system property takes effect immediately.
     */
    private val isHeadless by lazy {
        ApplicationManager.getApplication().run { isUnitTestMode || isHeadlessEnvironment }
    }

    private val isDisabled: Boolean
        get() = System.getProperty("amplicode.analytics.disable").toBoolean()
            || !StatisticSettings.getInstance().state.sendStatistic

    override fun consumeEvent(event: Event) {
        if (isHeadless || isDisabled) {
            return
        }

        val params = event.eventParams.mapValues { it.value.toString() }
        MetricsService.getInstance().addEvent(event.id.value, params)
    }
}
