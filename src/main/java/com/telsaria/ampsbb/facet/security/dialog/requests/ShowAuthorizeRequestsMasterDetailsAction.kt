/*
 * Test-only IDE action that opens a dialog hosting AuthorizeRequestsMasterDetails. The dialog is
 * seeded with one rule that matches all requests with Authenticated permission. Pressing OK shows
 * the resulting authModel as text. The action is visible only when
 * SpringBuddyRegistryKeys.isEnableTestActions is set.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import javax.swing.JComponent
import org.jetbrains.annotations.TestOnly

@TestOnly
class ShowAuthorizeRequestsMasterDetailsAction : AnAction("Show Authorize Requests Master Details") {
    override fun update(e: AnActionEvent) {
        e.presentation.isEnabledAndVisible = SpringBuddyRegistryKeys.isEnableTestActions
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Assumes the event carries a project; the !! throws otherwise.
        val project = e.project!!
        Dialog(project).show()

    }

    /**
     * update only reads a registry flag, so it is run on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    class Dialog(project: Project) : HDialogWrapper(project) {

        /**
         * This property is declared above the init block, so it is already built when init() runs.
         */
        private val masterDetails = createMasterDetails(project)

        lateinit var myPanel: JComponent

        init {
            init()
            title = "Authorize Requests Master Details"

        }

        private fun createMasterDetails(project: Project): AuthorizeRequestsMasterDetails {
            val md = AuthorizeRequestsMasterDetails(project, ValuesProviderImpl(project))

            md.addConfigurable {
                it.matcherProp.set(Matcher.All)
                it.permissionScopeProp.set(PermissionScope.Authenticated)
            }
            return md
        }

        /**
         * super.init() builds the dialog content through createCenterPanel. myPanel must therefore
         * be assigned first, or reading the lateinit field would throw.
         */
        override fun init() {
            myPanel = masterDetails.createComponent()
            super.init()
        }

        override fun createCenterPanel(): JComponent {

            return myPanel
        }

        override fun getPreferredFocusedComponent(): JComponent? {
            return masterDetails.getPreferredFocusedComponent()
        }


        override fun getStyle(): DialogWrapper.DialogStyle {
            return DialogWrapper.DialogStyle.COMPACT
        }

        /**
         * The model text is shown before the dialog closes.
         */
        override fun doOKAction() {
            Messages.showInfoMessage(project, masterDetails.authModel.toString(), "Result")
            super.doOKAction()
        }

    }

}
