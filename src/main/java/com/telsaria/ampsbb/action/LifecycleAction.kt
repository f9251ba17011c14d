/*
 * Adds lifecycle callback methods to a selected class. The action shows only when the selected
 * class is a bean as judged by BeanSearch; on run it opens a wizard and, if confirmed, passes the
 * chosen items and the class's open editor to BeanLifecycleService inside a write command.
 */
package com.telsaria.ampsbb.action

import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.getEditor
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.lifecycle.LifecycleGenerationWizard
import com.telsaria.ampsbb.service.BeanLifecycleService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import javax.swing.Icon

class LifecycleAction(text: String = SpringBundle.message("add.spring.palette.lifecycle"), icon: Icon = SpringIcons.Lifecycle.lifecycleCallbacks) : SbbElementCreationAction(text, icon) {

    override fun skipLicenseCheck() = true

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedClass = ActionUtils.findSelectedPsiClass(e)
        e.presentation.isEnabledAndVisible = selectedClass != null && BeanSearch.isBean(selectedClass)
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        // Every exit returns null: no selected class or module, a cancelled wizard, or no open
        // editor for the class all stop silently, and success also reports no elements.
        val selectedClass = ActionUtils.findSelectedPsiClass(event) ?: return null
        val module = selectedClass.module() ?: return null
        val wizard = LifecycleGenerationWizard(project, module = module)
        if (!wizard.showAndGet()) {
            return null
        }
        val selectedBeans = wizard.selectedItems
        val editor = selectedClass.getEditor()?.editor ?: return null

        // The generation edits the class, so it runs as a write command on the project.
        WriteCommandAction.runWriteCommandAction(project) {
            BeanLifecycleService.getInstance(project).generateMethods(selectedClass, selectedBeans, editor)
        }
        return null
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
