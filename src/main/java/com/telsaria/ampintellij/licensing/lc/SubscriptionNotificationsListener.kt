/*
 * Declares licence-expiry notifications on a topic that reaches the project buses. The empty
 * defaults let an implementer override only the events it needs.
 */
package com.telsaria.ampintellij.licensing.lc

import com.intellij.util.messages.Topic

/** Told when the licence runs out, is banned, or is about to run out. */
interface SubscriptionNotificationsListener {
    fun trialSubscriptionExpired() {}

    fun subscriptionExpired() {}

    fun subscriptionBanned() {}

    /**
     * days is how many days remain, and trial tells whether the licence is a trial.
     */
    fun subscriptionAboutToExpire(days: Long, trial: Boolean) {}

    companion object {
        @JvmField
        val TOPIC = Topic(SubscriptionNotificationsListener::class.java, Topic.BroadcastDirection.TO_CHILDREN)
    }
}
