/*
 * Quick fix that handles an exception globally by opening the exception handler dialog with the
 * exception's qualified name, in the directory of the reported element's file. The name is
 * captured when the fix is built, and a non-physical file makes the fix do nothing.
 */
package com.telsaria.ampsbb.intention.exception

import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.exceptionhandler.AddExceptionHandlerDialog
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class GenerateExceptionHandlerGloballyFix(exceptionClass: PsiClass)
    : AmplicodeLocalQuickFix {

    private val exceptionFqn = exceptionClass.qualifiedName

    override fun getFamilyName(): String = name

    override fun getName(): String {
        return SpringBundle.message("handle.exception.globally.fix")
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        if (descriptor.psiElement.containingFile.isPhysical) {
            val containingDirectory = descriptor.psiElement.containingFile.containingDirectory
            AddExceptionHandlerDialog(project, containingDirectory, exceptionFqn).showAndGetResult()
        }
    }
}
