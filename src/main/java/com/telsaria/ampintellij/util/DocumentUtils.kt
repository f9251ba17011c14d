/*
 * Helpers that synchronize a PSI element's document and act only when the containing file has a
 * document, plus a DocumentEvent extension that rebuilds the pre-change text.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement

object DocumentUtils {
    fun tryCommitDocument(element: PsiElement) {
        with(PsiDocumentManager.getInstance(element.project)) {
            val document = getDocument(element.containingFile)
            if (document != null && !isCommitted(document)) {
                commitDocument(document)
            }
        }
    }

    fun tryDoPostponedOperations(element: PsiElement) {
        with(PsiDocumentManager.getInstance(element.project)) {
            val document = getDocument(element.containingFile)
            if (document != null) {
                doPostponedOperationsAndUnblockDocument(document)
            }
        }
    }
}

/** The document's text as it was before the change. */
val com.intellij.openapi.editor.event.DocumentEvent.oldValue: String
    get() {
        val text = document.charsSequence
        // This puts the old fragment back over the inserted range; for example, if "cd" at offset
        // 2 became "XY", then "abXYe" yields "abcde".
        return StringBuilder(text).replace(offset, offset + newLength, oldFragment.toString()).toString()
    }
