/*
 * Attaches at most one key reference to each .properties key. A key is skipped when its file fails
 * the configuration-property file checks. Otherwise it gets one
 * ConfigurationPropertiesKeyReference that spans the whole key text, and the key text itself is
 * the property name looked up.
 */
package com.telsaria.ampsbb.properties.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.lang.properties.psi.impl.PropertyKeyImpl
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

/**
 * Gives a .properties key a reference to the declaration of its configuration property, with the
 * same file checks as the value references.
 */
class ConfigurationPropertiesKeyReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // Only property keys get a reference; every other element gets an empty array.
        val propertyKey = element as? PropertyKeyImpl ?: return PsiReference.EMPTY_ARRAY

        // With an Ultimate subscription only files explicitly marked as configuration property files are handled here
        if (!SpringUtil.isMarkedAsConfigurationPropertyFile(element.containingFile) && HProjectUtils.hasUltimateSubscription()) {
            return PsiReference.EMPTY_ARRAY
        }
        // Two gates apply in order. When hasUltimateSubscription is true, the file must also be
        // marked as a configuration property file. In every case it must pass
        // isConfigurationPropertyFile.
        if (!SpringUtil.isConfigurationPropertyFile(element.containingFile)) return PsiReference.EMPTY_ARRAY

        // The range covers the full key, e.g. "server.port" gives range 0..11 and the key
        // "server.port".
        return arrayOf(ConfigurationPropertiesKeyReference(propertyKey, TextRange(0, propertyKey.textLength), propertyKey.text))
    }
}
