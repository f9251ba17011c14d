/*
 * Editor lookups for the plug-in: from a document event or an action event to an editor, from an
 * editor offset or the caret to the PSI element there, and from the caret up to the enclosing
 * class or method through UAST, so Java and Kotlin code are handled alike.
 */
package com.telsaria.ampintellij.util

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

/**
 * Finds what the caret of an editor stands on.
 */
object EditorUtils {

    /**
     * An editor showing the event's document (the first one open on it), or null when none is.
     */
    @JvmStatic
    fun findEditor(event: DocumentEvent): Editor? = EditorFactory.getInstance().getEditors(event.document).firstOrNull()

    /**
     * The element of the editor's file at the offset; null when the document has no file or
     * nothing is there.
     */
    @JvmStatic
    fun findElementAt(editor: Editor, offset: Int): PsiElement? {
        val project = editor.project ?: return null
        // A document not backed by a PSI file gives null.
        val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return null
        // findElementAt gives the leaf element at the offset, or null when nothing is there.
        return psiFile.findElementAt(offset)
    }

    /**
     * Uses the caret model's offset, which is that of the primary caret when there are several.
     */
    @JvmStatic
    fun getElementAtCaret(editor: Editor): PsiElement? = findElementAt(editor, editor.caretModel.offset)

    /**
     * The class (Java or Kotlin) around the caret in the file; null without an editor or outside
     * of a class.
     */
    @JvmStatic
    fun getFocusedPsiClass(psiFile: PsiFile, editor: Editor?): PsiClass? {
        // The offset comes from the editor but is looked up in the given file, so both must show
        // the same document.
        val element = elementAtCaret(psiFile, editor) ?: return null
        // The non-strict lookup lets the element itself count, and javaPsi gives a PsiClass for a
        // Kotlin class as well as for a Java one.
        return element.getUastParentOfType(UClass::class.java, false)?.javaPsi
    }

    /**
     * The method (Java or Kotlin) around the caret in the file; null without an editor or outside
     * of a method.
     */
    @JvmStatic
    fun getFocusedPsiMethod(psiFile: PsiFile, editor: Editor?): PsiMethod? {
        val element = elementAtCaret(psiFile, editor) ?: return null
        // The nearest enclosing method is found, so a caret inside a method of a nested class
        // gives that inner method.
        return element.getUastParentOfType(UMethod::class.java, false)?.javaPsi
    }

    /**
     * The context is taken from the editor's content component.
     */
    @JvmStatic
    fun getDataContext(editor: Editor): DataContext = DataManager.getInstance().getDataContext(editor.contentComponent)

    /**
     * Null when the event's context holds no editor.
     */
    @JvmStatic
    fun findEditor(event: AnActionEvent): Editor? = event.getData(CommonDataKeys.EDITOR)

    private fun elementAtCaret(psiFile: PsiFile, editor: Editor?): PsiElement? {
        // Without an editor there is no caret to look from.
        if (editor == null) return null
        return psiFile.findElementAt(editor.caretModel.offset)
    }
}
