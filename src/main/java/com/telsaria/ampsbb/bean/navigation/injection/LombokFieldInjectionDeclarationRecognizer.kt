/*
 * Counts a field as injected when the Lombok annotations on its class generate a constructor that
 * takes it.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifier

class LombokFieldInjectionDeclarationRecognizer : AbstractFieldInjectionDeclarationRecognizer() {

    override fun isInjected(psiField: PsiField) = psiField.isInitializedViaLombokConstructor()

    private fun PsiField.isInitializedViaLombokConstructor(): Boolean =
        containingClass?.let { psiClass ->
            if (psiClass.hasAnnotation("lombok.RequiredArgsConstructor"))
                hasModifierProperty(PsiModifier.FINAL)
            else
                psiClass.hasAnnotation("lombok.AllArgsConstructor")
                        || psiClass.hasAnnotation("lombok.Data")

        } ?: false

}
