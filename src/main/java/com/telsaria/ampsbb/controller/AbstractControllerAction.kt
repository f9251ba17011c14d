/*
 * A base IntelliJ action that opens a dialog for a new controller and hands the filled-in model to
 * a subclass. update shows the action only in Spring Web projects. Outside global places and Java
 * package directories, it also requires the navigator context menu on an EndpointsSection node.
 * When the action runs, it picks a context directory, either from a module chosen in the Spring
 * structure popup or from the current selection. showDialog then builds the subclass's view,
 * applies the panel on OK and calls handleResultModel, turning any thrown exception into a
 * validation message for the dialog.
 */
package com.telsaria.ampsbb.controller

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.action.guessAppDir
import com.telsaria.ampsbb.action.getSelectedDir
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isInSpringStructurePopup
import com.telsaria.ampsbb.action.isNavigatorContextMenu
import com.telsaria.ampsbb.action.isUnderJavaPackage
import com.telsaria.ampsbb.structure.controller.EndpointsSection
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.ui.components.dialog
import javax.swing.Icon

abstract class AbstractControllerAction<T : AbstractControllerView.Model>(icon: Icon?) : BasePluginAnAction(icon), DumbAware {
    override fun update(e: AnActionEvent) {
        super.update(e)
        // Without a project, the presentation stays as super.update left it.
        val project = e.project ?: return
        val module: Module? = ActionUtils.getModule(e)
        if (!SpringUtil.isSpringWeb(project, module)) {
            e.presentation.isEnabledAndVisible = false
        } else if (!e.isGlobalActionPlace() && !e.isUnderJavaPackage()) {
            e.presentation.isEnabledAndVisible = isNavigatorContextMenu(e) && e.node() is EndpointsSection
        } else {
            e.presentation.isEnabledAndVisible = true
        }
    }

    /**
     * Marked final so subclasses take part only through createControllerView and
     * handleResultModel.
     */
    final override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // In the Spring structure popup, the directory is guessed from a module the user chooses,
        // and the dialog opens inside that selection callback.
        if (e.isInSpringStructurePopup()) {
            CompositeProjectUtils.selectModule(e) {
                showDialog(project, e, it.guessAppDir())
            }
        } else {
            showDialog(project, e, e.getSelectedDir())
        }
    }

    /**
     * update runs on a background thread, which is where the SpringUtil check is made.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    private fun showDialog(project: Project, e: AnActionEvent, contextDir: PsiDirectory?) {
        val view = createControllerView(project, contextDir)
        val panel = view.createComponent()
        val dialogTitle = "${MainResourceBundle.message("new")} ${e.presentation.text}"
        // The panel is applied before the model is read, so values typed in the dialog reach
        // view.model before handleResultModel sees it.
        dialog(dialogTitle, panel, true, project = project,
            ok = {
                panel.apply()
                handleResultModelCatching(project, view)
            })
            .show()
    }

    protected abstract fun createControllerView(project: Project, contextDir: PsiDirectory?): AbstractControllerView<T>

    protected abstract fun handleResultModel(project: Project, model: T)

    /**
     * Yields null on success; on failure it yields one ValidationInfo whose text is the exception
     * message, else the exception's class name, else a fixed text.
     */
    private fun handleResultModelCatching(project: Project, view: AbstractControllerView<T>): List<ValidationInfo>? =
        runCatching { handleResultModel(project, view.model) }
            .exceptionOrNull()
            ?.let {
                listOf(ValidationInfo(it.message ?: it::class.qualifiedName ?: "Unknown error."))
            }
}
