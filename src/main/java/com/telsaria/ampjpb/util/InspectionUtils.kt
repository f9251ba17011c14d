/*
 * Extension helpers for IntelliJ inspections: one builds a problem descriptor with fixed display
 * settings, the other finds an editor already open on a PSI element's file.
 */
package com.telsaria.ampjpb.util

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiElement

fun InspectionManager.createProblem(
    anchor: PsiElement, message: String, onTheFly: Boolean, vararg fixes: LocalQuickFix
): ProblemDescriptor {
    // The tooltip is always shown, and GENERIC_ERROR_OR_WARNING lets the inspection's configured
    // severity decide the highlighting.
    return createProblemDescriptor(
        anchor, message, true, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly, *fixes
    )
}

fun PsiElement.findExistingEditor(): Editor?  {
    // Callers must hold read access, or this assertion fails.
    ApplicationManager.getApplication().assertReadAccessAllowed()
    if (!containingFile.isValid) return null
    val virtualFile = containingFile?.virtualFile ?: return null
    val document = FileDocumentManager.getInstance().getDocument(virtualFile) ?: return null
    // Returns the first of several editors showing the document, or null if the file is invalid or
    // has no virtual file, document or open editor.
    return EditorFactory.getInstance().getEditors(document).firstOrNull()
}
