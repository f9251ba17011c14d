/*
 * Variant of ExtractJpqlQueryIntention whose query settings come from an
 * ExtractJpqlConfigureDialog prefilled from the method.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod

class ExtractAndConfigureJpqlQueryIntention(psiElement: PsiElement? = null) :
    ExtractJpqlQueryIntention(psiElement) {

    companion object {
        /**
         * Shared instance built with no PSI element.
         */
        val INSTANCE = ExtractAndConfigureJpqlQueryIntention()
    }

    override fun getFamilyName(): String =
        EntityResourceBundle.message("extract.and.configure.jpql.query")

    override fun getQuerySettings(psiMethod: PsiMethod): JpqlQuerySettings? {
        val project = psiMethod.project
        val configureDialog = ExtractJpqlConfigureDialog(
            project,
            psiMethod,
            JpqlQuerySettings.fromMethod(psiMethod)
        )
        // OK yields the trimmed name and the checkbox value; cancelling returns null settings.
        return if (configureDialog.showAndGet()) {
            JpqlQuerySettings(
                methodName = configureDialog.newMethodName,
                useNamedParameters = configureDialog.useNamedParameters
            )
        } else null
    }
}
