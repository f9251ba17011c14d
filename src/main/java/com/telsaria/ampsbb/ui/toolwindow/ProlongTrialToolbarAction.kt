/*
 * Toolbar action shown as a link that opens the company license offer page, visible only while a
 * trial license has fewer than seven days left. Clicking the link runs the action through the
 * action system, which opens the page when JCEF is supported and otherwise shows an error
 * notification. Visibility is computed in update and cached per project under cacheKey.
 * Incrementing modificationTracker makes every project's cached result stale.
 */
package com.telsaria.ampsbb.ui.toolwindow

import com.telsaria.ampintellij.licensing.SidUtils
import com.telsaria.ampintellij.licensing.su.SubscriptionDateUtils
import com.telsaria.ampintellij.licensing.ui.LicenseType
import com.telsaria.ampintellij.msg.LicensingResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampsbb.companyLicenseOffer.CompanyLicenseOfferScreenHelper
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.UserDataHolder
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

/**
 * Key under which each project stores its cached visibility result.
 */
private val cacheKey = Key.create<CachedValue<Boolean>>("com.telsaria.ampsbb.ui.toolwindow.ProlongTrialToolbarAction")

/**
 * Shared by all projects' cached values; code in this module can call incModificationCount on it
 * to force the license check to run again.
 */
internal val modificationTracker = SimpleModificationTracker()

class ProlongTrialToolbarAction : AnAction(), CustomComponentAction {
    override fun getActionUpdateThread(): ActionUpdateThread {
        // update runs on a background thread, so the license lookup in needToShowAction stays off
        // the UI thread.
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        safeOpenJcefPage(project) {
            CompanyLicenseOfferScreenHelper(project).showCompanyLicenseOfferScreen()
        }
    }

    private fun safeOpenJcefPage(project: Project, action: () -> Unit) {
        if (JBCefApp.isSupported()) {
            action()
        } else {
            HNotificationManager.getInstance(project)
                .showNotification("JCEF is not supported on this system", NotificationType.ERROR)
        }
    }

    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        val linkLabel = LinkLabel<Unit>(LicensingResourceBundle.message("editorPanel.prolongTrial"), null) { component, _ ->
            val dataContext = ActionToolbar.getDataContextFor(component)
            // The event takes the link's toolbar data context, so actionPerformed gets the project
            // from that context.
            val actionEvent = AnActionEvent.createEvent(this, dataContext, presentation, place, ActionUiKind.TOOLBAR, null)
            ActionUtil.invokeAction(this, actionEvent, null)
        }
        linkLabel.setBorder(JBUI.Borders.empty(0, 5))
        return linkLabel
    }

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return
        val presentation = e.presentation

        // Cached per project, invalidated through modificationTracker
        presentation.isEnabledAndVisible = CachedValuesManager.getManager(project).getCachedValue(project as UserDataHolder, cacheKey, {
            // Registers modificationTracker as a dependency through the builder, then computes the
            // visibility flag.
            val action: (CacheBuilder) -> Boolean = {
                it.addCacheDependency(modificationTracker)
                needToShowAction()
            }

            var list = mutableListOf<Any>()
            // Kotlin evaluates arguments left to right, so the action fills list before it is
            // copied into the dependency array; the cached value then becomes stale when
            // modificationTracker changes.
            CachedValueProvider.Result(action.invoke(CacheBuilder(list)), *list.toTypedArray())
        }, false)
    }

    private fun needToShowAction(): Boolean {
        // No license content means the link stays hidden.
        val file = SidUtils.collectLicenseContent() ?: return false

        // For a trial with 6 remaining days the link shows; with 7 days left, or for any non-trial
        // license, it is hidden.
        return file.type == LicenseType.Trial && SubscriptionDateUtils.getRemainingDays(file.endDate) < 7
    }
}
