/*
 * Registers the prefix reference provider with its own UAST pattern, so prefix references are
 * created only for matching annotation arguments.
 */
package com.telsaria.ampsbb.properties.reference

import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider

class ConfigurationPrefixReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Pattern and provider come from the same class, keeping matching and reference creation
        // in step.
        registrar.registerUastReferenceProvider(
            ConfigurationPrefixReferenceProvider.pattern,
            ConfigurationPrefixReferenceProvider()
        )
    }

}
