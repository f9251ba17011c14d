/*
 * Gate in front of premium JPA actions: callers ask needToShowDialog before running one and stop
 * when it returns true. isLicensed and getLicenseInfo report the licence state for display.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.intellij.openapi.project.Project
import com.telsaria.ampintellij.licensing.SidUtils
import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.licensing.su.SubscriptionDateUtils
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils

/**
 * The licence checks of the JPA tools: a premium feature runs only under an active licence.
 */
object JpaSectionUtils {

    /** Days after its end from which an expired licence counts as long expired. */
    private const val LONG_EXPIRED_DAYS = 30L

    /** The state of the licence as the trial and expiry banners show it. */
    enum class LicenceInfo { ACTIVE, EXPIRED, LONG_EXPIRED, NONE }

    /**
     * True when the licence does not allow the premium feature at the place (the user has been told
     * why): the caller stops. Otherwise the use is counted and false is returned.
     */
    @JvmStatic
    @JvmOverloads
    fun needToShowDialog(project: Project?, place: PremPlace = PremPlace.OTHER): Boolean {
        // The use is recorded with PftService only after the check passes, so refused attempts are
        // never counted.
        if (!SubscriptionUtils.noNeedToShowDialog(project)) return true
        PftService.update(place)
        return false
    }

    /** An active licence, checked without telling the user anything. */
    @JvmStatic
    fun isLicensed(): Boolean = SubscriptionUtils.hasActiveLicense()

    @JvmStatic
    fun getLicenseInfo(): LicenceInfo {
        // Without licence content the answer is NONE, before the active check even runs. An active
        // licence gives ACTIVE regardless of its end date.
        val license = SidUtils.collectLicenseContent() ?: return LicenceInfo.NONE
        if (SubscriptionUtils.hasActiveLicense()) return LicenceInfo.ACTIVE
        // Example: a remaining-day count of -31 is below -30 and gives LONG_EXPIRED, while -30 or
        // anything above it gives EXPIRED.
        return if (SubscriptionDateUtils.getRemainingDays(license.endDate) < -LONG_EXPIRED_DAYS) LicenceInfo.LONG_EXPIRED
        else LicenceInfo.EXPIRED
    }
}
