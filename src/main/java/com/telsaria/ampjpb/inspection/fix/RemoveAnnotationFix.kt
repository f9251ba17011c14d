/*
 * Quick fix that deletes the annotation at the problem element. The descriptor's element is handed
 * to an AnnotationReplacer, and if no replacer is found for it the fix does nothing.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

/**
 * annotationName only feeds the fix title; the annotation actually removed is whatever element the
 * descriptor points at.
 */
class RemoveAnnotationFix(private val annotationName: String) : AmplicodeLocalQuickFix {
    override fun getFamilyName() =
            EntityResourceBundle.message("removeAnnotation.fix", annotationName)


    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val element = descriptor.psiElement
        val annotationReplacer = AnnotationReplacer.getInstance(element) ?: return
        annotationReplacer.removeAnnotation(element)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY
}
