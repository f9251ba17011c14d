/*
 * A palette entry for one lifecycle group. When triggered in a text editor, it finds the class at
 * the caret and opens LifecycleGenerationWizard preset to this item's name. If the user confirms,
 * it has BeanLifecycleService generate methods for the chosen classes. Each unmet precondition
 * ends the action silently.
 */
package com.telsaria.ampsbb.palette.bean.lifecycle

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.palette.LifeCyclePaletteContributor
import com.telsaria.ampsbb.service.BeanLifecycleService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class LifecycleGroupItem(
        val name: String,
        icon: Icon?
) : Item(LifeCyclePaletteContributor.CATEGORY, icon) {

    override fun getCaption(): String = name

    override fun skipLicenseCheck(): Boolean = true

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val editor = (FileEditorManager.getInstance(project).selectedEditor as? TextEditor)?.editor ?: return

        val jpaEntity = EditorUtils.getFocusedPsiClass(psiFile, editor) ?: return

        val module = jpaEntity.module ?: return
        // Classes that BeanSearch does not report as beans never get the dialog.
        if (!BeanSearch.isBean(jpaEntity))
            return

        val dialog = LifecycleGenerationWizard(project, name, module)
        if (dialog.showAndGet()) {
            val selectedBeans = dialog.selectedItems

            // Generation edits PSI, so it runs inside a write command, which also makes it a
            // single undoable step.
            WriteCommandAction.runWriteCommandAction(project) {
                BeanLifecycleService.getInstance(project).generateMethods(jpaEntity, selectedBeans, editor)
            }
        }
    }

}
