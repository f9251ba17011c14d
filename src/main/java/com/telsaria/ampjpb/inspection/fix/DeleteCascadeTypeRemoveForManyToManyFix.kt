/*
 * Quick fix that removes a flagged cascade value from an annotation. When the value sits among
 * sibling references it deletes just that reference expression; otherwise it drops the whole
 * cascade attribute through the annotation's replacer. The preview shows nothing.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType

class DeleteCascadeTypeRemoveForManyToManyFix: AmplicodeLocalQuickFix {
    override fun getFamilyName(): String {
        return EntityResourceBundle.message("removeCascadeType.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // Does nothing if the flagged element is gone or is not a reference expression.
        val psiElement = descriptor.psiElement ?: return
        if (psiElement !is PsiReferenceExpression) {
            return
        }

        val parent = psiElement.parent
        // with several cascade types only the offending one is removed, otherwise the whole attribute
        val referenceExpressions = PsiTreeUtil.getChildrenOfTypeAsList(parent, PsiReferenceExpression::class.java)
        // For `cascade = {A, B}` with B flagged, the array holds two references and becomes `{A}`;
        // for `cascade = B` the parent holds only one.
        if (referenceExpressions.size >= 2) {
            psiElement.delete()
        } else {
            val problemAnnotation = psiElement.parentOfType<PsiAnnotation>()
                ?: return
            val replacer = AnnotationReplacer.getInstance(problemAnnotation)
            // No replacer for the annotation means no change.
            replacer?.removeAnnotationAttribute(problemAnnotation, "cascade")
        }
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
