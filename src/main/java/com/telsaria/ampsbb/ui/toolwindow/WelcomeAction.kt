/*
 * A toolbar action shown as a link label that opens the welcome screen. Clicking the label builds
 * a toolbar event and runs the action through ActionUtil. That calls actionPerformed, which opens
 * the page only when JCEF is supported and otherwise shows an error notification.
 */
package com.telsaria.ampsbb.ui.toolwindow

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.welcome.WelcomeScreenHelper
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
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

class WelcomeAction : AnAction(), CustomComponentAction {

    /**
     * BGT runs the action's update on a background thread instead of the EDT.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        safeOpenJcefPage(project) {
            WelcomeScreenHelper(project).showWelcomeScreen()
        }
    }

    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
        // The link has no payload (Unit, null); the click handler gets the data context from the
        // surrounding toolbar, so e.project in actionPerformed comes from that toolbar.
        val label = LinkLabel<Unit>(SpringBundle.message("welcome.toolbar.link.title"), null) { component, _ ->
            val dataContext = ActionToolbar.getDataContextFor(component)
            val actionEvent = AnActionEvent.createEvent(this, dataContext, presentation, place, ActionUiKind.TOOLBAR, null)
            // Invoking through ActionUtil runs the normal update and perform cycle instead of
            // calling actionPerformed directly.
            ActionUtil.invokeAction(this, actionEvent, null)
        }
        label.border = JBUI.Borders.empty(0, 5)
        return label
    }

    /**
     * The welcome screen is a JCEF page, so on systems without JCEF the action does nothing except
     * show the error.
     */
    private fun safeOpenJcefPage(project: Project, action: () -> Unit) {
        if (JBCefApp.isSupported()) {
            action()
        } else {
            HNotificationManager.getInstance(project)
                .showNotification("JCEF is not supported on this system", NotificationType.ERROR)
        }
    }

}
