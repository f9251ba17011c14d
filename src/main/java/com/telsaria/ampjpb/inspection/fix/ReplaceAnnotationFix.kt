/*
 * Quick fix that replaces the annotation at the problem element with the one named by
 * annotationFqn. The edit is delegated to an AnnotationReplacer, and migrateValueAttr is passed
 * through to it unchanged.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls

open class ReplaceAnnotationFix(private val annotationFqn: String,
                                private val migrateValueAttr: Boolean) : AmplicodeLocalQuickFix {
    override fun getName(): String =
            MainResourceBundle.message("inspections.replaceAnnotation", annotationFqn)

    @Nls
    override fun getFamilyName(): String {
        return name
    }

    override fun doApplyFix(project: Project, problemDescriptor: ProblemDescriptor) {
        val problemAnnotation = problemDescriptor.psiElement
        // Returns without change when no replacer is found for the element.
        val annotationReplacer = AnnotationReplacer.getInstance(problemAnnotation) ?: return
        annotationReplacer.replace(problemAnnotation, annotationFqn, migrateValueAttr)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY
}
