/*
 * Adapts an IntentionAction into an AnAction for menus and toolbars, reading its text from the
 * intention each time it is needed. Both update and actionPerformed build the same context: the
 * project, the editor selected in FileEditorManager, and a PsiFile looked up from that editor's
 * virtual file. update uses isAvailable to decide whether the action is enabled and visible, and
 * actionPerformed then invokes the intention against that context.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.psi.PsiManager
import java.util.function.Supplier
import javax.swing.Icon

open class IntentionActionWrapper(
    private val intentionAction: IntentionAction,
    icon: Icon? = null,
) : AnAction(
    Supplier { intentionAction.text },
    icon
) {
    override fun actionPerformed(e: AnActionEvent) {
        // Nothing runs when there is no project or no selected text editor, and psiFile stays null
        // when the editor is not an EditorImpl or no file is found.
        e.project
            ?.let { FileEditorManager.getInstance(it).selectedTextEditor }
            ?.let { it to it as? EditorImpl }
            ?.let { (editor, file) ->
                val project = e.project!!
                val psiFile = file?.virtualFile?.let { PsiManager.getInstance(project).findFile(it) }
                // Running inside a command names the change after the intention, and a write
                // action is entered only when the intention asks for one.
                CommandProcessor.getInstance().executeCommand(project, Runnable {
                    if (intentionAction.startInWriteAction()) {
                        ApplicationManager.getApplication().runWriteAction(Runnable { intentionAction.invoke(project, editor, psiFile) })
                    } else {
                        intentionAction.invoke(project, editor, psiFile)
                    }
                }, intentionAction.text, null)
            }
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.project
            ?.let { FileEditorManager.getInstance(it).selectedTextEditor }
            ?.let { it to it as? EditorImpl }
            ?.let { (editor, file) ->
                e.presentation.isEnabledAndVisible =
                    intentionAction.isAvailable(e.project!!, editor, file?.virtualFile?.let { PsiManager.getInstance(e.project!!).findFile(it) })
            }
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
