/*
 * Base for actions that collect class details in a dialog and then generate a class from a file
 * template. actionPerformed runs a fixed order: initModel reads the event, createView wraps the
 * model in a form, and a modal dialog shows the form and commits it on OK. After that,
 * createTemplate picks the template, and model.createClass runs inside a write command before the
 * editor navigates to the new class. Cancelling the dialog ends the action before anything is
 * written.
 */
package com.telsaria.ampsbb.mvc.configuration.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isUnderJavaPackage
import com.telsaria.ampsbb.ui.ClassEditorView
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiClass
import javax.swing.JComponent

abstract class MvcActionBase<Model : ClassEditorView.Model> : AnAction() {

  @get:NlsContexts.DialogTitle
  abstract val dialogTitle: String

  /**
   * Key under which the platform stores the dialog size; null stores none.
   */
  abstract val dimensionServiceKey: String?

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    // The action is shown only in a global action place or under a Java package.
    e.presentation.isEnabledAndVisible = e.isGlobalActionPlace() || e.isUnderJavaPackage()
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return

    val model = initModel(e, project)
    val view = createView(model, project)

    // showAndGet blocks until the dialog closes and is true only for OK.
    val ok = createDialog(project, view.createComponent()).showAndGet()
    if (!ok) return

    val template = createTemplate(model)
    // Creating the class changes PSI, so it must run in a write command, named after the dialog
    // title.
    val psiClass = WriteCommandAction.writeCommandAction(project).withName("Create $dialogTitle").compute<PsiClass, RuntimeException> {
      model.createClass(template)
    }

    psiClass.navigate(true)
  }

  abstract fun initModel(e: AnActionEvent, project: Project): Model

  abstract fun createView(model: Model, project: Project): ClassEditorView<Model>

  abstract fun createTemplate(model: Model): FileTemplate

  private fun createDialog(project: Project, panel: JComponent) = object : HDialogWrapper(project) {
    init {
      this.title = dialogTitle
      init()
    }

    // Copies the form's values into the bound model; a panel that is not a DialogPanel applies
    // nothing.
    override fun commit() {
      (panel as? DialogPanel)?.apply()
    }

    override fun createCenterPanel(): JComponent = panel

    override fun getDimensionServiceKey(): String? = this@MvcActionBase.dimensionServiceKey
  }
}
