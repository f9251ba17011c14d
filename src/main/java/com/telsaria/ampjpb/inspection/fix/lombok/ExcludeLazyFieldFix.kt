/*
 * Quick fix that removes an annotation from the reported element by delegating to the
 * AnnotationReplacer found for that element. No preview is produced.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.inspection.fix.AnnotationReplacer
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

class ExcludeLazyFieldFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String {
        return EntityResourceBundle.message("excludeLazyField.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val element = descriptor.psiElement
        // The descriptor must carry an element. If no replacer exists for it, nothing is removed.
        AnnotationReplacer.getInstance(element!!)?.removeAnnotation(element)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
