/*
 * Registers endpoint URL reference providers along two routes: a UAST provider for string
 * injection hosts in source code, and a plain PSI provider for JSON string literals and YAML
 * key-value pairs.
 */
package com.telsaria.ampsbb.reference

import com.intellij.json.psi.JsonStringLiteral
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider
import org.jetbrains.yaml.psi.YAMLKeyValue

class EndpointUrlReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // This pattern adds no further condition, so every injection-host expression reaches the
        // provider.
        registrar.registerUastReferenceProvider(
                injectionHostUExpression(),
                UastEndpointUrlReferenceProvider())


        // JSON and YAML have no UAST form, so they need a separate PSI registration, with the two
        // element patterns joined by or.
        val patterns = arrayOf<ElementPattern<out PsiElement>>(
                PlatformPatterns.psiElement(JsonStringLiteral::class.java),
                PlatformPatterns.psiElement(YAMLKeyValue::class.java))
        registrar.registerReferenceProvider(
                PlatformPatterns.or(*patterns),
                PsiEndpointUrlReferenceProvider())
    }
}
