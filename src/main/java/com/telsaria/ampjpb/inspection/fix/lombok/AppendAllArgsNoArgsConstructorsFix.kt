/*
 * Quick fix that adds both @NoArgsConstructor and @AllArgsConstructor. It runs the two
 * single-annotation fixes in turn against the same descriptor, and each one resolves the enclosing
 * class by itself.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project

class AppendAllArgsNoArgsConstructorsFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String {
        return EntityResourceBundle.message("addAllArgsAndNoArgs.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // @NoArgsConstructor is appended first, then @AllArgsConstructor. Either step returns
        // early when no enclosing class is found.
        AppendNoArgsConstructorFix().doApplyFix(project, descriptor)
        AppendAllArgsConstructorFix().doApplyFix(project, descriptor)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
