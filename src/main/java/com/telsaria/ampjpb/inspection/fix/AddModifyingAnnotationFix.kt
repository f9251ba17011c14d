/*
 * Quick fix that marks a repository method as modifying. It finds the enclosing UAST method from
 * the problem element's parent, wraps it as a repository method and asks RepositoryUpdater to set
 * the modifying flag inside a write command. If any piece is missing or the wrapper has expired,
 * it stops silently, and its preview is empty.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.model.RepositoryUpdater
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class AddModifyingAnnotationFix : AmplicodeLocalQuickFix {
    override fun getFamilyName(): String {
        return EntityResourceBundle.message("addModifyingAnnotation.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val psiElement = descriptor.psiElement ?: return
        // The method is looked up from the element's parent, not the element itself; a parent that
        // is not a method gives null and stops the fix.
        val method = psiElement.parent.toUElement(UMethod::class.java) ?: return
        val repositoryMethod = RepositoryMethodPsi.getInstance(method.javaPsi)
        if (repositoryMethod.isExpired()) return

        val repositoryUpdater = RepositoryUpdater.getInstance(psiElement) ?: return
        WriteCommandAction.runWriteCommandAction(project) {
            repositoryUpdater.updateModifying(true, repositoryMethod)
        }
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }
}
