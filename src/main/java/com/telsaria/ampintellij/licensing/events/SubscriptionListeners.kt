/*
 * Declares three message-bus listener contracts for licence events, each with its own topic for
 * publishers and subscribers to share.
 */
package com.telsaria.ampintellij.licensing.events

import com.intellij.util.messages.Topic
import com.telsaria.ampintellij.licensing.lc.ActivationResult
import com.telsaria.ampintellij.licensing.ui.LicenseStatisticState
import com.telsaria.ampintellij.licensing.ui.LicenseType

/** Told when a licence has been activated. */
interface SubscriptionActivatedListener {
    fun subscriptionActivated()

    companion object {
        // TO_CHILDREN carries events published on the application bus down to the project buses.
        @JvmField
        val TOPIC = Topic(SubscriptionActivatedListener::class.java, Topic.BroadcastDirection.TO_CHILDREN)
    }
}

/** Told of activations of a licence and of changes of its state, for the usage statistics. */
interface SubscriptionUsageListener {
    fun activate(type: LicenseType?, activationResult: ActivationResult)

    fun stateChanged(type: LicenseType?, state: LicenseStatisticState)

    companion object {
        // Uses the default broadcast direction.
        @JvmField
        val TOPIC = Topic(SubscriptionUsageListener::class.java)
    }
}

/** Told when the user agrees that the licence's session id goes with the usage statistics. */
interface StatisticConfigurationListener {
    fun enableSendingSidInStatistic()

    companion object {
        @JvmField
        val TOPIC = Topic(StatisticConfigurationListener::class.java)
    }
}
