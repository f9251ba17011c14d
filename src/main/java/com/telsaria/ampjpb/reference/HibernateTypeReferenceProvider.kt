/*
 * Supplies one HibernateTypeReference for each injection-host expression matched by pattern. The
 * pattern targets the type parameter of org.hibernate.annotations.Type.
 */
package com.telsaria.ampjpb.reference

import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class HibernateTypeReferenceProvider : UastInjectionHostReferenceProvider() {

    companion object {
        /**
         * Public so the contributor that registers this provider pairs it with the same pattern.
         */
        val pattern: UExpressionPattern<UExpression, *> =
                injectionHostUExpression()
                        .annotationParam("org.hibernate.annotations.Type", "type")
    }

    override fun getReferencesForInjectionHost(uExpression: UExpression, host: PsiLanguageInjectionHost,
                                               context: ProcessingContext): Array<PsiReference> {
        // Exactly one reference per matched host; resolving it is left entirely to
        // HibernateTypeReference.
        return arrayOf(HibernateTypeReference(uExpression))
    }
}
