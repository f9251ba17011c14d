/*
 * Counts premium-feature uses per place and gates each run behind the licence check in
 * SubscriptionUtils. The count grows only when the feature actually runs.
 */
package com.telsaria.ampintellij.licensing.sm

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import java.util.EnumMap

/** Counts the uses of the premium features by place, and runs a premium feature only under an active licence. */
class PftService {
    private val uses = EnumMap<PremPlace, Int>(PremPlace::class.java)

    /** One more use of the premium feature at the place. */
    @Synchronized
    fun update(place: PremPlace) {
        // An absent place starts at 1, and an existing count is incremented.
        uses.merge(place, 1, Int::plus)
    }

    @Synchronized
    fun getUses(place: PremPlace): Int = uses[place] ?: 0

    companion object {
        @JvmStatic
        fun getInstance(): PftService = ApplicationManager.getApplication().getService(PftService::class.java)

        fun update(place: PremPlace) = getInstance().update(place)

        /** Runs the premium feature when the licence allows it (and counts the use); else the user is told why not. */
        fun runPremContext(project: Project, place: PremPlace, action: Runnable) {
            // When the check fails it has already notified the user, so the action simply does not
            // run.
            if (!SubscriptionUtils.noNeedToShowDialog(project)) return
            getInstance().update(place)
            action.run()
        }
    }
}
