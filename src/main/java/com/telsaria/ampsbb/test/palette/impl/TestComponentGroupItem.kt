/*
 * A palette group item for test autowiring. When it is run, it finds the class at the caret in the
 * selected text editor, loads bean descriptors for the file's module, and shows
 * TestAutowireBeanWizard with them. Every item the user selects then runs its own action against
 * the focused class's file. If there is no text editor, module or focused class, nothing happens.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.intention.autowire.SelectClassDescriptorTask
import com.telsaria.ampsbb.palette.bean.autowire.ComponentGroupItem
import com.telsaria.ampsbb.test.gui.autowirebeans.TestAutowireBeanWizard
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

class TestComponentGroupItem(name: String, icon: Icon?) : ComponentGroupItem(name, icon, AutoWireBeanPaletteContributor.TEST_AUTOWIRE_CATEGORY) {

    override fun getCaption() = name

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // Only a text editor gives the caret needed to find the focused class; any other editor
        // ends the action.
        val selectedEditor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        val module = psiFile.module ?: return

        val focusedPsiClass = EditorUtils.getFocusedPsiClass(psiFile, selectedEditor.editor) ?: return

        // The true flag is passed through to the descriptor lookup; its meaning is defined by
        // SelectClassDescriptorTask.
        val descriptors = SelectClassDescriptorTask.getDescriptors(module, true)

        val wizard = TestAutowireBeanWizard(project, focusedPsiClass, name)
        wizard.setItems(descriptors)

        // If the dialog is cancelled, nothing is inserted.
        if (!wizard.showAndGet()) {
            return
        }

        val selectedBeans = wizard.selectedItems
        for (item in selectedBeans) {
            // Selected items run in order against the focused class's file rather than the passed
            // psiFile, and all of them receive the same caret-insertion flag.
            item.actionPerformed(project, focusedPsiClass.containingFile, insertToCaretPosition)
        }
    }

}
