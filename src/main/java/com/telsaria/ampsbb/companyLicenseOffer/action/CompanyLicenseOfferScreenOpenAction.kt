/*
 * Runs an IDE action that logs a usage statistic and then opens the company license offer screen
 * for the current project through a helper. The action appears only while a plugin descriptor is
 * found.
 */
package com.telsaria.ampsbb.companyLicenseOffer.action

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.licensing.event.TrialSubscriptionExpiringDialogChoose
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.companyLicenseOffer.CompanyLicenseOfferScreenHelper
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class CompanyLicenseOfferScreenOpenAction: AnAction( CommonIcons.PluginIcon) {
    override fun actionPerformed(e: AnActionEvent) {
        // With no project in the event, the action returns before logging anything.
        val project = e.project ?: return

        // The statistic is sent before the screen is opened, so it is logged even if the screen
        // cannot be shown.
        TrialSubscriptionExpiringDialogChoose.syncPublisher().sendStatistic("COMPANY_OFFER_ACTION")

        val helper = CompanyLicenseOfferScreenHelper(project)
        helper.showCompanyLicenseOfferScreen()
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = HProjectUtils.getPluginDescriptor() != null
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

}
