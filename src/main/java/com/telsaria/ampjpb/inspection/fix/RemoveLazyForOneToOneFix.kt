/*
 * Quick fix that removes the fetch attribute from a one-to-one annotation. It requires the problem
 * element to be an annotation parameter, climbs two parents to reach the annotation, and asks an
 * AnnotationReplacer to drop the attribute named fetch. Any failed lookup or check ends the fix
 * without a change.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.AnnotationParser
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

class RemoveLazyForOneToOneFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String =
            EntityResourceBundle.message("removeLazyForOneToOneAnnotation.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val problemElement = descriptor.psiElement ?: return
        val annotationUtil = AnnotationParser.getInstance(problemElement) ?: return
        if (!annotationUtil.isAnnotationParameter(problemElement)) {
            return
        }

        // The parameter's parent is the attribute node and that node's parent should be the
        // annotation; the isAnnotation check below confirms the second hop before anything is
        // edited.
        val annotationAttrAst = descriptor.psiElement?.parent ?: return
        val problemAnnotation = annotationAttrAst.parent ?: return
        if (annotationUtil.isAnnotation(problemAnnotation)) {
            val annotationReplacer = AnnotationReplacer.getInstance(problemAnnotation) ?: return
            annotationReplacer.removeAnnotationAttribute(problemAnnotation, "fetch")
        }
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY
}
