/*
 * Turns licensing callbacks (activation, state changes, concurrent-usage limits, expiry and ban)
 * into licensing statistics events. Each event carries the lowercased license type plus either an
 * activation result or a state. Callbacks that receive no type look up the current license through
 * SidUtils.collectLicenseContent and route through stateChanged. processEvent logs every parameter
 * set at info level and then sends it without a project.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampintellij.licensing.SidUtils
import com.telsaria.ampintellij.licensing.events.SubscriptionUsageListener
import com.telsaria.ampintellij.licensing.lc.ActivationResult
import com.telsaria.ampintellij.licensing.lc.SubscriptionNotificationsListener
import com.telsaria.ampintellij.licensing.ui.LicenseStatisticState
import com.telsaria.ampintellij.licensing.ui.LicenseType
import com.telsaria.ampintellij.licensing.um.event.ConcurrentLicenseLocalUsageEvent
import com.telsaria.ampintellij.licensing.um.event.ConcurrentLicenseLocalUsageListener
import com.telsaria.ampintellij.licensing.um.event.ConcurrentLicenseServerUsageEvent
import com.telsaria.ampintellij.licensing.um.event.ConcurrentLicenseServerUsageListener
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.openapi.diagnostic.logger

class LicenseEventRegistrar : SubscriptionUsageListener,
    ConcurrentLicenseLocalUsageListener,
    ConcurrentLicenseServerUsageListener,
    SubscriptionNotificationsListener {

    override fun activate(type: LicenseType?, activationResult: ActivationResult) {
        // A null type gives a null parameter value, and enum names are lowercased, so
        // LicenseType.Trial is sent as "trial".
        processEvent(LICENSE_TYPE to type?.name?.lowercase(), "activation" to activationResult.name.lowercase())
    }

    override fun stateChanged(type: LicenseType?, state: LicenseStatisticState) {
        processEvent(LICENSE_TYPE to type?.name?.lowercase(), LICENSE_STATE to state.name.lowercase())
    }

    private fun processEvent(vararg eventParams: Pair<String, Any?>) {
        // The log line is the list of pairs, for example [(license.type, trial), (license.state,
        // expired)].
        logger<LicenseEventRegistrar>().info(eventParams.toList().toString())

        Event.register(
            event = AmplicodeStatisticsEvents.LICENSING,
            project = null,
            *eventParams
        )
    }

    override fun onConcurrentLicenseUsage(event: ConcurrentLicenseLocalUsageEvent) {
        // When no license content is available, info is null and the event is sent with a null
        // type.
        val info = SidUtils.collectLicenseContent()
        stateChanged(info?.type, LicenseStatisticState.LOCAL_LIMITED)
    }

    override fun onConcurrentLicenseUsage(event: ConcurrentLicenseServerUsageEvent) {
        val info = SidUtils.collectLicenseContent()
        stateChanged(info?.type, LicenseStatisticState.SERVER_LIMITED)
    }

    override fun trialSubscriptionExpired() {
        val info = SidUtils.collectLicenseContent()
        // Unlike subscriptionExpired, a trial expiry falls back to Trial when no license content
        // is found, so the type parameter is "trial" rather than null.
        val type = info?.type ?: LicenseType.Trial
        stateChanged(type, LicenseStatisticState.EXPIRED)
    }

    override fun subscriptionExpired() {
        val info = SidUtils.collectLicenseContent()
        stateChanged(info?.type, LicenseStatisticState.EXPIRED)
    }

    override fun subscriptionBanned() {
        val info = SidUtils.collectLicenseContent()
        stateChanged(info?.type, LicenseStatisticState.BANNED)
    }

    override fun subscriptionAboutToExpire(days: Long, trial: Boolean) {
        // This only delegates to the interface's default, so no statistics event is sent for this
        // callback.
        super<SubscriptionNotificationsListener>.subscriptionAboutToExpire(days, trial)
    }

    companion object {
        /**
         * These keys name the type and state parameters in every licensing event.
         */
        private const val LICENSE_TYPE = "license.type"
        private const val LICENSE_STATE = "license.state"
        private const val ACTIVATION = "activation"
    }

}
