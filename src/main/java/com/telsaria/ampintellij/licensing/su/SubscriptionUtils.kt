package com.telsaria.ampintellij.licensing.su

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.telsaria.ampintellij.licensing.SidUtils
import com.telsaria.ampintellij.licensing.ui.LicenseStatisticState
import com.telsaria.ampintellij.msg.LicensingResourceBundle
import java.util.Date

/**
 * Decides whether the premium features may run, and tells the user when they may not.
 */
object SubscriptionUtils {
    /** A licence the host confirms, active and not past its end. */
    @JvmStatic
    fun hasActiveLicense(): Boolean {
        // Without confirmed licence content there is no active licence.
        val license = SidUtils.collectLicenseContent() ?: return false
        // Both conditions are needed: the state must be ACTIVE and the end date must still lie
        // after now.
        return license.state == LicenseStatisticState.ACTIVE && license.endDate.after(Date())
    }

    /**
     * True when the licence lets a premium feature run; else the user is told that it needs a subscription, and
     * false: the caller stops.
     */
    @JvmStatic
    fun noNeedToShowDialog(project: Project?): Boolean {
        if (hasActiveLicense()) return true
        // The caller's project is passed through to notify, which decides where the notification
        // shows.
        NotificationGroupManager.getInstance().getNotificationGroup("com.telsaria.ampintellij.common.notification")
            .createNotification(LicensingResourceBundle.message("subscription.required"), NotificationType.INFORMATION)
            .notify(project)
        return false
    }
}
