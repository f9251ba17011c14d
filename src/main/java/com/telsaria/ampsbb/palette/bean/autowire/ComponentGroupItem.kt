/*
 * Handles a click on a palette group. It needs the selected text editor, the file's module and the
 * focused class, and returns silently when any of them is missing. The wizard is filled with the
 * module's class descriptors and opened on this group's name; each chosen item then runs on the
 * focused class's file.
 */
package com.telsaria.ampsbb.palette.bean.autowire

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.intention.autowire.SelectClassDescriptorTask
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

/**
 * A palette group of beans that can be autowired into the focused bean. Choosing it opens the
 * autowire wizard on the group, then each chosen bean item injects itself into the focused class.
 */
open class ComponentGroupItem(val name: String, icon: Icon?, category: String) : Item(category, icon) {

    override fun getCaption(): String = name

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val module = psiFile.module ?: return
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(psiFile, editor.editor) ?: return

        val wizard = AutowireBeanWizard(project, name)
        wizard.setItems(SelectClassDescriptorTask.getDescriptors(module, false))
        // A cancelled dialog injects nothing.
        if (!wizard.showAndGet()) return

        wizard.selectedItems.forEach {
            // Items run in selection order, each against the file of the focused class rather than
            // the psiFile passed in.
            it.actionPerformed(project, focusedPsiClass.containingFile, insertToCaretPosition)
        }
    }
}
