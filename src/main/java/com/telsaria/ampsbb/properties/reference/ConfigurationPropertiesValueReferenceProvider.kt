/*
 * Produces references for a property value in a configuration property file, delegating to the
 * value reference set with the enclosing property's key.
 */
package com.telsaria.ampsbb.properties.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.lang.properties.psi.impl.PropertyImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

class ConfigurationPropertiesValueReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // strict=true skips the element itself and searches only its ancestors.
        val propertyImpl = PsiTreeUtil.getParentOfType(element, PropertyImpl::class.java, true)

        propertyImpl ?: return PsiReference.EMPTY_ARRAY
        // A property without a key yields no references.
        val propertyKey = propertyImpl.key ?: return PsiReference.EMPTY_ARRAY

        // With an Ultimate subscription only files explicitly marked as configuration property files are handled here
        if (!SpringUtil.isMarkedAsConfigurationPropertyFile(element.containingFile) && HProjectUtils.hasUltimateSubscription()) {
            return arrayOf()
        }

        // Without an Ultimate subscription any recognized configuration property file qualifies;
        // with one, the file must also pass the marked check above.
        return if (SpringUtil.isConfigurationPropertyFile(element.containingFile)) {
            // The value element is passed along with its property's key.
            ConfigurationPropertiesValueReferenceSet.getReferences(element, propertyKey)
        } else {
            // Non-configuration files get no references.
            PsiReference.EMPTY_ARRAY
        }
    }
}
