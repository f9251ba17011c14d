/*
 * Increments the shared modificationTracker when a subscription is activated, is about to expire
 * or when a trial expires, so values cached against that tracker are recomputed.
 */
package com.telsaria.ampsbb.ui.toolwindow

import com.telsaria.ampintellij.licensing.events.SubscriptionActivatedListener
import com.telsaria.ampintellij.licensing.lc.SubscriptionNotificationsListener

internal class SubscriptionListener : SubscriptionActivatedListener, SubscriptionNotificationsListener {
    override fun subscriptionActivated() {
        modificationTracker.incModificationCount()
    }

    override fun subscriptionAboutToExpire(days: Long, trial: Boolean) {
        modificationTracker.incModificationCount()
    }

    override fun trialSubscriptionExpired() {
        modificationTracker.incModificationCount()
    }
}
