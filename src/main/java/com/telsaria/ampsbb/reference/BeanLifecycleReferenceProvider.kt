/*
 * Matches string values of the initMethod and destroyMethod attributes on
 * org.springframework.context.annotation.Bean and attaches one BeanLifecycleReference to each
 * match, leaving resolution and completion to that reference.
 */
package com.telsaria.ampsbb.reference

import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.patterns.uast.uAnnotationQualifiedNamePattern
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class BeanLifecycleReferenceProvider : UastInjectionHostReferenceProvider() {

    companion object {
        /**
         * The annotation is matched by its fully qualified name and the attribute by any of the
         * given names. An empty attributeNames list matches no attribute at all.
         */
        fun getPattern(vararg attributeNames: String): UExpressionPattern<UExpression, *> {
            return injectionHostUExpression()
                    .annotationParams(
                            uAnnotationQualifiedNamePattern(StandardPatterns.string().equalTo("org.springframework.context.annotation.Bean")),
                            StandardPatterns.string().oneOf(*attributeNames))
        }
    }

    /**
     * No filtering happens here, so every host that passed the pattern gets a reference, even one
     * holding an empty or non-constant string.
     */
    override fun getReferencesForInjectionHost(
            uExpression: UExpression,
            host: PsiLanguageInjectionHost,
            context: ProcessingContext
    ) = arrayOf<PsiReference>(BeanLifecycleReference(uExpression))

}
