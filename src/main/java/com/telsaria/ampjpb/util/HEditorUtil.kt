/*
 * Editor helpers that work from the caret offset: one finds the nearest method in a class that
 * starts at or after the caret, the other returns the PSI element under the caret.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class HEditorUtil {


    companion object {

        fun findAnchorBeforeMethod(editor: Editor, entityClass: PsiClass): PsiMethod? {
            val caretOffset = editor.caretModel.offset
            var anchorMethod: PsiMethod? = null
            var minDistance = Int.MAX_VALUE
            for (existMethod in entityClass.methods) {
                existMethod.textRange?.startOffset?.let {
                    // Methods that start before the caret are skipped, so a caret at 50 with
                    // methods at 30, 80 and 120 picks 80. The result is null when no method starts
                    // at or after the caret, and on equal distances the first method in order
                    // wins.
                    if (it >= caretOffset) {
                        val distance = it - caretOffset
                        if (distance < minDistance) {
                            anchorMethod = existMethod
                            minDistance = distance
                        }
                    }
                }
            }
            return anchorMethod
        }

        fun getElementAtCaret(editor: Editor): PsiElement? {
            val offset = editor.caretModel.offset
            // The result is null when the editor has no project or the document has no PSI file.
            val psiFile = editor.project?.let {
                PsiDocumentManager.getInstance(it).getPsiFile(editor.document)
            } ?: return null

            return psiFile.findElementAt(offset)
        }
    }

}
