/*
 * Registers ConnektPathReferenceProvider for every Kotlin string template expression. The pattern
 * is not limited to Connekt files, so the provider does that filtering itself.
 */
package com.telsaria.amplicode.connekt.reference

import com.intellij.patterns.PsiJavaPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

class ConnektEndpointReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(
            PsiJavaPatterns.psiElement(KtStringTemplateExpression::class.java),
            ConnektPathReferenceProvider
        )
    }
}
