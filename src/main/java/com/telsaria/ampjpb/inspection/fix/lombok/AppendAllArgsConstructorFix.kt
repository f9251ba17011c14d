/*
 * Quick fix that adds Lombok's @AllArgsConstructor annotation to the class enclosing the reported
 * problem element. It walks up from the descriptor's PSI element to the nearest PsiClass, converts
 * that class to a UAST declaration, and hands it to the AnnotationAppender registered for the
 * class. No preview is produced.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

class AppendAllArgsConstructorFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String {
        return EntityResourceBundle.message("addAllArgs.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val element: PsiElement = descriptor.psiElement
        // If the element has no enclosing class, the fix returns without changing anything.
        val psiClass = PsiTreeUtil.getParentOfType(element, PsiClass::class.java) ?: return
        // When getInstance finds no appender for this class, the safe call skips appending. The
        // cast requires that the class converts to a UDeclaration.
        AnnotationAppender.getInstance(psiClass)?.append(psiClass.toUElement() as UDeclaration, arrayOf(AnnotationInfo("lombok.AllArgsConstructor")))
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        // The preview is empty, so the IDE shows no diff before the fix is applied.
        return IntentionPreviewInfo.EMPTY
    }
}
