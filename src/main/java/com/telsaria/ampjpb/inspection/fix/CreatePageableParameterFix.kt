/*
 * Quick fix that appends a Pageable parameter named pageable to the method enclosing the flagged
 * element. The signature change itself is left to a template helper, and the fix has no preview.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class CreatePageableParameterFix : AmplicodeLocalQuickFix {

    override fun getFamilyName(): String {
        return EntityResourceBundle.message("createPageableParameter.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val element = descriptor.psiElement ?: return
        // The flagged element's parent is taken as the method. If it does not convert to a UAST
        // method, nothing changes.
        val methodElement = element.parent
        val uMethod = methodElement.toUElement(UMethod::class.java) ?: return
        val templateHelper = TemplateHelper.getInstance(element)
        // When no template helper is found for the element, the call is skipped and the signature
        // stays as it is.
        templateHelper?.addParameterToMethodSignature(
            uMethod.javaPsi,
            "pageable",
            "org.springframework.data.domain.Pageable"
        )
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
