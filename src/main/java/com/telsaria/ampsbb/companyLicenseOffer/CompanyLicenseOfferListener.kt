/*
 * Handles the choice made in the trial-expiring dialog. prolong opens the company license offer
 * screen, and sendStatistic records that the screen was shown and from which place.
 */
package com.telsaria.ampsbb.companyLicenseOffer

import com.telsaria.ampintellij.licensing.event.TrialSubscriptionExpiringDialogChoose
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.project.Project

class CompanyLicenseOfferListener(private val project: Project) : TrialSubscriptionExpiringDialogChoose {

    fun prolong() {
        // The Boolean result is discarded, so when the embedded browser is unsupported nothing
        // opens.
        CompanyLicenseOfferScreenHelper(project).showCompanyLicenseOfferScreen()
    }

    override fun sendStatistic(place: String) {
        Event.register(
            AmplicodeStatisticsEvents.COMPANY_LICENSE_OFFER_SCREEN,
            project,
            "action" to "showScreen",
            "place" to place
        )
    }
}
