/*
 * Records clicks on the trial-expired message as analytics events. Each listener callback passes
 * its own event type string to registerEvent, which registers TRIAL_EXPIRED_MESSAGE for the
 * project with that type.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.ampsbb.trial.TrialMessageListener
import com.intellij.openapi.project.Project

class TrialEventsRegistrar(private val project: Project) : TrialMessageListener {
    override fun onUpdateClick() {
        registerEvent("update_click")
    }

    override fun onVisitPageClick() {
        registerEvent("visit_page_click")
    }

    /**
     * Returns the registered Event, though neither caller uses it.
     */
    private fun registerEvent(eventType: String): Event =
        Event.register(
            AmplicodeStatisticsEvents.TRIAL_EXPIRED_MESSAGE, project,
            "trial_expired_message.event_type" to eventType
        )
}
