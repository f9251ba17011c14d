/*
 * Deletes the PSI element from the action context inside one write command, then puts the caret of
 * the selected text editor next to a neighbouring XmlTag so editing can go on from there.
 */
package com.telsaria.ampjpb.action.insight

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag

class DeleteTagAction : AnAction("Delete Tag", null, AllIcons.Diff.Remove) {
    override fun actionPerformed(e: AnActionEvent) {
        val selectedPsiElement = e.getData(CommonDataKeys.PSI_ELEMENT)
        // Both neighbours are found before the delete, while the element is still in the tree and
        // its siblings can be reached.
        val next = PsiTreeUtil.getNextSiblingOfType(selectedPsiElement, XmlTag::class.java)
        val prev = PsiTreeUtil.getPrevSiblingOfType(selectedPsiElement, XmlTag::class.java)
        WriteCommandAction.runWriteCommandAction(e.project) {
            selectedPsiElement?.delete()
        }
        val project = e.project ?: return
        val editor = FileEditorManager.getInstance(project).selectedEditor as? TextEditor ?: return
        // A following tag gets the caret at its start; otherwise a preceding tag gets it at its
        // end; with no tag sibling the caret stays where it is.
        when {
            next != null -> editor.editor.caretModel.moveToOffset(next.textRange.startOffset)
            prev != null -> editor.editor.caretModel.moveToOffset(prev.textRange.endOffset)
        }

    }

    override fun update(e: AnActionEvent) {
        // Enabled for any PSI element, not only for tags.
        e.presentation.isEnabledAndVisible = e.getData(CommonDataKeys.PSI_ELEMENT) != null
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
