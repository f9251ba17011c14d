/*
 * Shows a promotional editor banner while a trial licence has six or fewer days left. needToShow
 * reads LicensingConfigState and the licence content, and the model is just the file when the
 * banner applies. The first action opens the company licence offer screen and records a statistic.
 * The second disables the banner for good, and "✕" stores today's UTC midnight so the banner is
 * suppressed for the rest of that UTC day. The last two actions then remove the panel through
 * hidePanel.
 */
package com.telsaria.ampsbb.trial

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.licensing.LicensingConfigState
import com.telsaria.ampintellij.licensing.SidUtils
import com.telsaria.ampintellij.licensing.event.TrialSubscriptionExpiringDialogChoose
import com.telsaria.ampintellij.licensing.su.SubscriptionDateUtils
import com.telsaria.ampintellij.licensing.ui.LicenseType
import com.telsaria.ampintellij.msg.LicensingResourceBundle
import com.telsaria.ampjpb.enp.AmplicodeEditorNotificationProvider
import com.telsaria.ampsbb.companyLicenseOffer.CompanyLicenseOfferScreenHelper
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.ui.EditorNotificationPanel
import java.time.LocalDate
import java.time.ZoneOffset
import javax.swing.JComponent

/**
 * 86,400,000, which fits in an Int.
 */
private const val ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000

class TrialExpiringNotificationProvider(
    private val project: Project,
) : AmplicodeEditorNotificationProvider<PsiFile>() {

    override fun createModel(psiFile: PsiFile): PsiFile? {
        return if (!needToShow()) null else psiFile
    }

    private fun needToShow(): Boolean {
        val stat = LicensingConfigState.getInstance()
        if (!stat.companyLicenseOfferNotificationPanelEnabled) {
            return false
        }
        val lastShownTime = stat.companyLicenseOfferNotificationPanelLastShownTime
        // Both timestamps are UTC midnights, so clicking "✕" today stores a difference of 0 and
        // hides the banner. Tomorrow the difference is exactly 86,400,000, which is not less than
        // a day, so the banner shows again. Suppression therefore ends at the next UTC midnight,
        // not 24 hours after the click.
        if (LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - lastShownTime < ONE_DAY_MILLISECONDS) return false
        val license = SidUtils.collectLicenseContent()
        if (license == null) return false
        if (license.type != LicenseType.Trial) return false
        // For example, 7 remaining days hides the banner and 6 shows it.
        if (SubscriptionDateUtils.getRemainingDays(license.endDate) > 6) {
            return false
        }
        return true
    }

    override fun createNotificationPanel(model: PsiFile, fileEditor: FileEditor): JComponent {
        return EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Promo).apply {
            icon(CommonIcons.PluginIcon)
            text = LicensingResourceBundle.message("editorPanel.promo")
            createActionLabel(
                LicensingResourceBundle.message("editorPanel.prolongTrial"),
                {
                    CompanyLicenseOfferScreenHelper(project).showCompanyLicenseOfferScreen()
                    // The statistic is sent after the offer screen call returns.
                    TrialSubscriptionExpiringDialogChoose.syncPublisher().sendStatistic("TRIAL_EXPIRING_PANEL")
                },
                false,
            )
            createActionLabel(
                LicensingResourceBundle.message("editorPanel.hide"),
                {
                    // needToShow checks this flag first, so the banner stays off until the flag is
                    // set back.
                    LicensingConfigState.getInstance().companyLicenseOfferNotificationPanelEnabled = false
                    hidePanel(model, this)
                },
                false,
            )
            createActionLabel(
                "✕",
                {
                    // This uses the same formula as needToShow so the comparison stays
                    // day-aligned.
                    LicensingConfigState.getInstance().companyLicenseOfferNotificationPanelLastShownTime =
                        LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
                    hidePanel(model, this)
                },
                false,
            )
        }
    }

    private fun hidePanel(psiFile: PsiFile, panel: EditorNotificationPanel) {
        val fileEditorManager = FileEditorManager.getInstance(project)
        // The panel is removed only from the file's selected editor. If the file has no selected
        // editor, nothing is removed.
        val editor = fileEditorManager.getSelectedEditor(psiFile.virtualFile) ?: return
        fileEditorManager.removeTopComponent(editor, panel)
    }
}
