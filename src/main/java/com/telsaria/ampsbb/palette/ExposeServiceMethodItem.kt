/*
 * A request-handling palette item that lets the user delegate methods from the first class in the
 * current file. `actionPerformed` wraps that class for delegation and builds a context, optionally
 * anchored at the caret. It then shows a dialog, and on confirmation generates the delegates in a
 * write command and navigates to the last generated element.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.util.HEditorUtil
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.delegate.DelegateIntoSourceContext
import com.telsaria.ampsbb.delegate.SmartDelegateDialog
import com.telsaria.ampsbb.delegate.SmartDelegateGenerator
import com.telsaria.ampsbb.delegate.SmartDelegationExtension
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.util.PsiNavigateUtil

class ExposeServiceMethodItem : Item(
        RequestHandlingPaletteContributor.REQUEST_HANDLING,
        SpringIcons.Delegate.delegateFrom32
) {
    override fun getCaption(): String {
        return "Delegate from..."
    }

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val selectedClass = psiFile.firstClass ?: return
        val module = selectedClass.module ?: return
        // The cast in `wrapSelectedClass` gives null when the extension returns some other kind of
        // element, and the action then ends silently.
        val pdc = wrapSelectedClass(selectedClass) ?: return
        val context = DelegateIntoSourceContext(module, pdc)
        if (insertToCaretPosition) {
            // The anchor is only set when inserting at the caret; a null result leaves the context
            // without one.
            context.anchor = getInsertAnchor(project)
        }
        val dialog = SmartDelegateDialog(context)
        if (dialog.showAndGet()) {
            // Generation runs in one write command, so the changes are made under write access and
            // undo as a single step.
            WriteCommandAction.runWriteCommandAction(project) {
                val previews = SmartDelegateGenerator.getInstance(project)
                        .delegate(dialog.context, dialog.selectedMethods(), false)
                // Reported with the same `PremPlace` that `getPremPlace` returns.
                PftService.update(PremPlace.DELEGATE)
                // Only previews backed by a PSI element count; the editor moves to the last one,
                // and nothing happens if there are none.
                previews.filterIsInstance<PsiElementPreview>()
                        .mapNotNull { it.psiElement }.lastOrNull()
                        ?.let(PsiNavigateUtil::navigate)
            }
        }
    }

    /**
     * Uses the project's selected editor and returns null when it is not a text editor or has no
     * element at the caret.
     */
    private fun getInsertAnchor(project: Project): SmartPsiElementPointer<PsiElement>? {
        val editor = (FileEditorManager.getInstance(project).selectedEditor as? TextEditor)?.editor ?: return null
        val elementAtCaret = HEditorUtil.getElementAtCaret(editor) ?: return null
        // A smart pointer keeps the anchor usable across PSI changes made while the dialog is
        // open.
        return elementAtCaret.createSmartPointer()
    }

    private fun wrapSelectedClass(psiClass: PsiClass): PsiDelegateClass? {
        val element = SmartDelegationExtension.delegateClass(psiClass, true)
        return element as? PsiDelegateClass
    }

    override fun getPremPlace(): PremPlace {
        return PremPlace.DELEGATE
    }

}
