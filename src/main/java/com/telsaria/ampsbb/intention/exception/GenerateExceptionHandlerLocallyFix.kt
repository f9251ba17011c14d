/*
 * Quick fix that handles an exception locally by opening the exception handler dialog for the
 * class containing a given method, in the directory of the reported element's file. The method is
 * held through a smart pointer and the exception by its qualified name, and the fix acts only on
 * physical files.
 */
package com.telsaria.ampsbb.intention.exception

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.exceptionhandler.AddExceptionHandlerDialog
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.WriteActionAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer

class GenerateExceptionHandlerLocallyFix(psiMethod: PsiMethod, exceptionClass: PsiClass)
    : AmplicodeLocalQuickFix, WriteActionAware {

    private val exceptionFqn = exceptionClass.qualifiedName

    private val psiMethodPointer: SmartPsiElementPointer<PsiElement> =
        KotlinAsJavaSmartPointerFactory.createPointer(psiMethod as PsiElement)

    override fun getFamilyName(): String = name

    /**
     * Because the fix opens a dialog, it starts outside a write action.
     */
    override fun startInWriteAction(): Boolean = false

    override fun getName(): String =
        String.format(SpringBundle.message("handle.exception.locally.fix"))

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        if (descriptor.psiElement.containingFile.isPhysical) {
            // If the pointed-to method no longer yields a containing class, the fix returns
            // without opening the dialog.
            val containingClass = psiMethodPointer.element.getContainingClass() ?: return
            val containingDirectory = descriptor.psiElement.containingFile.containingDirectory
            AddExceptionHandlerDialog(project, containingDirectory, exceptionFqn, containingClass).showAndGetResult()
        }
    }
}
