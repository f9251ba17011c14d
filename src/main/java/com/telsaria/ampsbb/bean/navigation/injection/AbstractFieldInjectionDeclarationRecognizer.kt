/*
 * Base for recognizers that judge injection by the enclosing field: analyze finds the nearest UAST
 * field, and subclasses decide only through isInjected.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import org.jetbrains.uast.UField
import org.jetbrains.uast.getUastParentOfType

abstract class AbstractFieldInjectionDeclarationRecognizer: InjectionDeclarationRecognizer() {

    protected abstract fun isInjected(psiField: PsiField): Boolean

    final override fun analyze(psiElement: PsiElement): Conclusion {
        // If no enclosing field is found or it has no PsiField, the verdict is MayBeDeclaration
        // rather than a definite declaration.
        val psiField = psiElement.getUastParentOfType<UField>()?.javaPsi as? PsiField
            ?: return Conclusion.MayBeDeclaration

        return if (isInjected(psiField)) {
            Conclusion.IsDeclaration(InjectionDeclaration.Field(psiField))
        } else {
            Conclusion.MayBeDeclaration
        }
    }
}
