/*
 * Runs the IDE action that asks for a new configuration properties bean in a dialog and then
 * generates it. The view's model is filled from the event and edited in the dialog. Only after OK
 * is it handed to DeclareConfigurationPropertiesCommand inside one write command, with a Java or
 * Kotlin template factory picked from the model's selected language. The collected changes are
 * then reported and the editor navigates to the new class. A
 * ConfigurationPropertiesCreatorException is shown as an error dialog instead.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampintellij.ui.dialog.HDialogWrapperListener
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.ProjectChangesCollector
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isUnderJavaPackage
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiClass
import com.intellij.util.PsiNavigateUtil
import javax.swing.JComponent

class CreateConfigurationPropertiesBeanAction : BasePluginAnAction() {
    override fun skipLicenseCheck(): Boolean = true

    override fun doActionPerformed(event: AnActionEvent) {
        val project = event.project ?: return
        // The model is seeded from the event before the view receives it, so the dialog opens with
        // those values.
        val initialModel = ConfigurationPropertiesView.Model().also { it.setUp(event) }
        val view = ConfigurationPropertiesView(project, initialModel, RECENT_KEY)

        val panel = view.createComponent()
        val isOk = object : DialogWrapper(project) {
            init {
                title = "New Configuration Properties Bean"
                init()
            }

            override fun createCenterPanel(): JComponent = panel

            // This key is where the dialog's size and position are remembered between openings.
            override fun getDimensionServiceKey() =
                "com.telsaria.ampsbb.CreateConfigurationPropertiesBeanAction.DIALOG_DIMENSION"

            override fun show() {
                super.show()
                HDialogWrapperListener.syncPublisher().onWasShown(this, project)
            }
        }.showAndGet()

        // Cancelling or closing the dialog returns before any project change is made.
        if (!isOk) return

        try {
            val model = view.model
            // Languages other than Java and Kotlin throw UnsupportedOperationException, which the
            // catch below does not handle, so it leaves the action.
            val factory = when (val sl = model.selectedLanguage) {
                SourceLanguage.JAVA -> ConfigurationPropertiesTemplateFactory.Java()
                SourceLanguage.KOTLIN -> ConfigurationPropertiesTemplateFactory.Kt()
                else -> throw UnsupportedOperationException("Unsupported language ${sl.name}")
            }
            val declareCommand = DeclareConfigurationPropertiesCommand(factory)
            val changesCollector = ProjectChangesCollector()
            val configurationPropertiesClass = WriteCommandAction
                .writeCommandAction(project)
                .withName("Create Configuration Properties")
                .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
                .compute<PsiClass, Throwable> {
                    declareCommand.declare(model, project, changesCollector)
                }

            // Changes are reported only after the write command finishes, using what declare
            // recorded in the collector.
            changesCollector.notify(project)
            PsiNavigateUtil.navigate(configurationPropertiesClass, true)
        } catch (e: ConfigurationPropertiesCreatorException) {
            Messages.showErrorDialog(project, e.message, "Error")
        }
    }

    override fun update(e: AnActionEvent) {
        // The action is available in global places or under a Java package, and this check runs on
        // a background thread as set below.
        e.presentation.isEnabledAndVisible = e.isGlobalActionPlace() || e.isUnderJavaPackage()
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    companion object {
        private const val RECENT_KEY = "CreatePropertiesConfigurationAction.RECENT_KEY"
    }
}
