/*
 * Turns a reference factory into a UAST injection-host provider that produces exactly one
 * reference per matched host, built from the UAST expression and its source PSI element.
 */
package com.telsaria.ampsbb.reference

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

/**
 * Any constructor taking (UExpression, PsiElement), such as AsyncReference's, fits
 * referenceCreator.
 */
internal class BaseBeanReferenceProvider(
        private val referenceCreator: (UExpression, PsiElement) -> PsiReference
) : UastInjectionHostReferenceProvider() {

    override fun getReferencesForInjectionHost(uExpression: UExpression,
                                               host: PsiLanguageInjectionHost,
                                               context: ProcessingContext): Array<PsiReference> {

        // A host whose UAST expression has no source PSI yields no references, because the factory
        // requires a non-null element.
        val sourcePsi = uExpression.sourcePsi ?: return emptyArray()
        return arrayOf(referenceCreator(uExpression, sourcePsi))
    }
}
