/*
 * Attaches reference providers to properties-file elements, with keys and values each getting a
 * separate provider selected by concrete PSI class.
 */
package com.telsaria.ampsbb.properties.reference

import com.intellij.lang.properties.psi.impl.PropertyKeyImpl
import com.intellij.lang.properties.psi.impl.PropertyValueImpl
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

class ConfigurationPropertiesReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // Only PropertyKeyImpl elements reach the key provider.
        registrar.registerReferenceProvider(
            PlatformPatterns.psiElement(PropertyKeyImpl::class.java),
            ConfigurationPropertiesKeyReferenceProvider()
        )
        // The value provider decides per file and subscription whether any references are
        // produced.
        registrar.registerReferenceProvider(
            PlatformPatterns.psiElement(PropertyValueImpl::class.java),
            ConfigurationPropertiesValueReferenceProvider()
        )
    }
}
