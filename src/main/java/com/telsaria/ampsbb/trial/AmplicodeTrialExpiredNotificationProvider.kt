/*
 * Shows an editor banner when the licence state reports an expired trial. createModel reads the
 * licence state once per file and packs it with the project into an ExpiredModel, and
 * createNotificationPanel turns that model into a Kotlin UI DSL row with an icon and a message
 * containing two links. Each link click first notifies TrialMessageListener subscribers, then
 * either starts a plugin update or opens the link in a browser.
 */
package com.telsaria.ampsbb.trial

import com.telsaria.ampintellij.msg.LicensingResourceBundle
import com.telsaria.ampjpb.enp.AmplicodeEditorNotificationProvider
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.AmplicodeUpdateService
import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.HyperlinkEventAction
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import javax.swing.Icon
import javax.swing.JComponent

class AmplicodeTrialExpiredNotificationProvider(private val project: Project) :
    AmplicodeEditorNotificationProvider<AmplicodeTrialExpiredNotificationProvider.ExpiredModel>() {
    companion object {
        /**
         * This value is passed into the message as the update link's target and is also compared
         * in the click handler, so both uses must stay identical.
         */
        private const val UPDATE_PLUGIN_ANCHOR = "#update-plugin"
    }

    class ExpiredModel(val project: Project, val licenceInfo: JpaSectionUtils.LicenceInfo)

    /**
     * The publisher is fetched from the project's message bus on each access, so every click
     * reaches the subscribers registered at that moment.
     */
    private val listener: TrialMessageListener
        get() = TrialMessageListener.syncPublisher(project)

    override fun createModel(psiFile: PsiFile): ExpiredModel? {
        val licenceInfo = JpaSectionUtils.getLicenseInfo()
        // An expired licence (EXPIRED or LONG_EXPIRED) yields a model. An active one and none at
        // all (a user who never had a trial) show no "trial expired" banner, as the other trial
        // panels show nothing without licence content.
        return if (licenceInfo == JpaSectionUtils.LicenceInfo.ACTIVE || licenceInfo == JpaSectionUtils.LicenceInfo.NONE) {
            null
        } else {
            ExpiredModel(psiFile.project, licenceInfo)
        }
    }

    override fun createNotificationPanel(model: ExpiredModel, fileEditor: FileEditor): JComponent =
        with(model) {
            // LONG_EXPIRED gets an error icon and bold text. Any other state that reaches here
            // (createModel drops ACTIVE and NONE) gets a warning icon and normal weight.
            val longExpired = licenceInfo == JpaSectionUtils.LicenceInfo.LONG_EXPIRED
            val icon: Icon? = if (longExpired) AllIcons.General.Error
            else AllIcons.General.Warning
            val spacing = IntelliJSpacingConfiguration()
            // These are the default small gaps, used as the icon's left inset and as the padding
            // around the text.
            val h = spacing.horizontalSmallGap
            val v = spacing.verticalSmallGap
            val hyperlinkEventAction = HyperlinkEventAction {
                // The update link is matched by its raw href text, not by a resolved URL.
                if (it.description == UPDATE_PLUGIN_ANCHOR) {
                    listener.onUpdateClick()
                    // The qualified this is needed because, inside with(model), a bare project
                    // would resolve to model.project.
                    AmplicodeUpdateService.getInstance(this@AmplicodeTrialExpiredNotificationProvider.project).updatePlugin()
                } else {
                    listener.onVisitPageClick()
                    // Only a link with a non-null URL is opened. The listener is still notified
                    // either way.
                    it.url?.let { url -> BrowserUtil.browse(url) }
                }
            }
            panel {
                row {
                    icon(icon!!).customize(UnscaledGaps(left = h))
                    val pageUrl = "https://vendor.example/extended-trial-expired"
                    val textCell = text(
                        LicensingResourceBundle.message(
                            "fileNotification.trial.msg",
                            pageUrl, UPDATE_PLUGIN_ANCHOR
                        ), action = hyperlinkEventAction
                    )
                        .customize(UnscaledGaps(v, h, v))

                    if (longExpired) {
                        textCell.bold()
                    }
                }
            }
        }
}
