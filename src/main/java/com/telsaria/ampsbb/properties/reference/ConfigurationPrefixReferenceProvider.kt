/*
 * Supplies prefix references for injection-host expressions that the companion pattern matches;
 * the contributor registers this pattern together with a provider instance.
 */
package com.telsaria.ampsbb.properties.reference

import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class ConfigurationPrefixReferenceProvider : UastInjectionHostReferenceProvider() {

    companion object {

        val pattern: UExpressionPattern<UExpression, *> =
            UastPatterns.injectionHostUExpression()
                .annotationParams("org.springframework.boot.context.properties.ConfigurationProperties",
                    StandardPatterns.string().oneOf(listOf("value", "prefix")))
    }

    override fun getReferencesForInjectionHost(
        uExpression: UExpression,
        host: PsiLanguageInjectionHost,
        context: ProcessingContext
    ): Array<PsiReference> {

        // Always exactly one reference; an unknown prefix appears as empty resolve results, not as
        // a missing reference.
        return arrayOf(ConfigurationPrefixReference(uExpression))
    }

}
