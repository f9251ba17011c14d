/*
 * Quick fix that adds two plain constructors to a class held through a smart pointer. The first is
 * a no-argument constructor from the platform's AddDefaultConstructorFix. The second takes every
 * instance field and comes from AppendSimpleAllArgsConstructorFix. Both intention actions are
 * wrapped with asQuickFix and applied against the same descriptor.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampintellij.asQuickFix
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.daemon.impl.quickfix.AddDefaultConstructorFix
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer

class AppendSimpleConstructorsFix(val psiClassPointer: SmartPsiElementPointer<PsiClass>) :
    AmplicodeLocalQuickFix {

    override fun getName(): String {
        return EntityResourceBundle.message(
            "addSimpleConstructors.fix",
            psiClassPointer.element?.name ?: "class body"
        )
    }

    override fun getFamilyName(): String {
        return EntityResourceBundle.message("addConstructor.family");
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        // When the class has been deleted or invalidated, the pointer is empty and the fix does
        // nothing.
        val psiClass = psiClassPointer.element ?: return

        AddDefaultConstructorFix(psiClass).asQuickFix().applyFix(project, descriptor)
        // This fix is created only after the default constructor has been added. Its prototype
        // search for a parameterless constructor can therefore find the new one.
        AppendSimpleAllArgsConstructorFix(psiClass).asQuickFix().applyFix(project, descriptor)
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
