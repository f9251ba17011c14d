/*
 * Adapts the generic configuration-properties documentation provider to properties files. Only
 * PropertyKeyImpl elements are accepted, and the key's raw text is used as the full property key.
 */
package com.telsaria.ampsbb.properties

import com.intellij.lang.properties.psi.impl.PropertyKeyImpl
import com.intellij.psi.PsiElement

class ConfigurationPropertiesDocumentationProviderImpl : ConfigurationPropertiesDocumentationProvider<PropertyKeyImpl>() {

    override fun extractOriginalElement(originalElement: PsiElement?): PropertyKeyImpl? {
        return originalElement as? PropertyKeyImpl
    }

    override fun getPropertyFullKey(extractedOriginalElement: PropertyKeyImpl): String {
        return extractedOriginalElement.text
    }
}
