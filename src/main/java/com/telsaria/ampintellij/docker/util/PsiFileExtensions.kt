/*
 * Extensions on PsiFile for opening it in an editor, reformatting it and committing its document;
 * the last two return the file so calls can be chained.
 */
package com.telsaria.ampintellij.docker.util

import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager

fun PsiFile.open() = OpenFileDescriptor(project, this.virtualFile).navigate(true)

fun PsiFile.reformat() : PsiFile {
    val document = PsiDocumentManager.getInstance(project).getDocument(this)
    if (document != null) {
        // Pending PSI changes block the document, so they are flushed first to let the reformat
        // run. A file without a document is returned untouched.
        PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)
        CodeStyleManager.getInstance(project).reformat(this)
    }
    return this
}

fun PsiFile.commitDocument(): PsiFile {
    PsiDocumentManager.getInstance(project).getDocument(this)?.let { document ->
        PsiDocumentManager.getInstance(project).commitDocument(document)
    }
    return this
}
