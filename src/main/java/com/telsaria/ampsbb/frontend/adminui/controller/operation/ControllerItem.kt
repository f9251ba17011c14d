/*
 * Palette item that finds the Spring controller an action should target, then hands it to the
 * subclass's abstract action. The file-based entry point first tries the class under the caret in
 * the selected text editor, if that class is a controller or controller advice. Otherwise it takes
 * the first such class in the file. If neither is found, it does nothing.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile
import com.intellij.util.asSafely

import javax.swing.Icon

abstract class ControllerItem(
    category: String,
    icon: Icon?
) : Item(
    category, icon
) {
    override fun actionPerformed(
        project: Project,
        psiFile: PsiFile,
        insertToCaretPosition: Boolean,
    ) {
        // The early return means no action runs and no message is shown when the file has no
        // controller.
        val controller = getSuitableController(project, psiFile) ?: return
        actionPerformed(project, controller, insertToCaretPosition)
    }

    // Prefers the class under the caret, otherwise any controller in the file
    private fun getSuitableController(project: Project, psiFile: PsiFile): PsiClass? {
        val focusedPsiClass = getEditor(project)?.let {
            EditorUtils.getFocusedPsiClass(psiFile, it)
        }
        // A focused class that is not a controller is skipped, not returned, and the search falls
        // through to the whole file.
        focusedPsiClass
            ?.takeIf { isControllerOrControllerAdvice(it) }
            ?.let { return it }

        return getAnyControllerOrAdvice(psiFile)
    }

    private fun getEditor(project: Project): Editor? {
        // If the selected editor is not a text editor, the result is null and only the file-wide
        // search runs.
        return FileEditorManager.getInstance(project).selectedEditor.asSafely<TextEditor>()?.editor
    }

    private fun getAnyControllerOrAdvice(psiFile: PsiFile): PsiClass? {
        return (psiFile as? PsiClassOwner)
            ?.classes
            ?.firstOrNull { isControllerOrControllerAdvice(it) }
    }

    /**
     * Controller advice classes are accepted as well as whatever BeanSearch counts as a
     * controller.
     */
    private fun isControllerOrControllerAdvice(psiClass: PsiClass) =
        BeanSearch.isController(psiClass) ||
                psiClass.hasAnnotation("org.springframework.web.bind.annotation.ControllerAdvice")

    abstract fun actionPerformed(
        project: Project,
        controller: PsiClass,
        insertToCaretPosition: Boolean,
    )
}
