/*
 * Declares the application message-bus topic on which the place that offered to prolong an
 * expiring trial is published, for the usage statistics.
 */
package com.telsaria.ampintellij.licensing.event

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

/** Told which place offered the user to prolong an expiring trial (for the usage statistics). */
interface TrialSubscriptionExpiringDialogChoose {
    fun sendStatistic(place: String)

    companion object {
        @JvmField
        val TOPIC = Topic(TrialSubscriptionExpiringDialogChoose::class.java, Topic.BroadcastDirection.TO_CHILDREN)

        // A sync publisher calls every subscriber on the calling thread before it returns.
        @JvmStatic
        fun syncPublisher(): TrialSubscriptionExpiringDialogChoose =
            ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)
    }
}
