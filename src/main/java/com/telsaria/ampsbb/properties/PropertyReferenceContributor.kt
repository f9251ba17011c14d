/*
 * Attaches property-key references to string literals inside annotations and to values in
 * properties and YAML configuration files. Both providers return nothing when the project is
 * disposed or in dumb mode. Otherwise they ask the project-level PropertyResolverService for the
 * key/value pairs in the element. toReferences then turns those pairs into PropertyReference
 * objects, shifting each key range from an offset within the value to an offset within the
 * element.
 */
package com.telsaria.ampsbb.properties

import com.telsaria.ampsbb.properties.resolver.PropertyResolverService
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.lang.properties.psi.impl.PropertyValueImpl
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.uast.injectionHostUExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.psi.registerUastReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.yaml.psi.impl.YAMLPlainTextImpl
import com.telsaria.ampsbb.properties.resolver.PropertyKeyValue
import com.intellij.openapi.util.TextRange

class PropertyReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        // This pattern matches any UAST injection host expression; the provider itself then limits
        // matches to those inside an annotation.
        registrar.registerUastReferenceProvider(
            injectionHostUExpression(),
            AnnotationArgPropertyReferenceProvider()
        )

        // The same provider class serves .properties values and YAML plain scalars. isAvailable
        // further restricts both to configuration property files.
        registrar.registerReferenceProvider(
            psiElement(PropertyValueImpl::class.java),
            ConfigurationPropertyReferenceProvider()
        )
        registrar.registerReferenceProvider(
            psiElement(YAMLPlainTextImpl::class.java),
            ConfigurationPropertyReferenceProvider()
        )
    }

    class ConfigurationPropertyReferenceProvider : PsiReferenceProvider() {

        override fun getReferencesByElement(
            element: PsiElement, context: ProcessingContext
        ): Array<PsiReference> {
            val project = element.project
            // Dumb mode is checked because resolving keys relies on indexes, which cannot be used
            // while indexing runs.
            if (project.isDisposed || DumbService.isDumb(project) || !isAvailable(element)) {
                return PsiReference.EMPTY_ARRAY
            }

            val propertyResolverService = project.service<PropertyResolverService>()
            val propertyKeyValues = propertyResolverService.extractReferenceProperties(element)
            return propertyKeyValues.toReferences(element, PropertyUtils.value(element))
        }

        private fun isAvailable(element: PsiElement): Boolean {
            // An element with no containing file is treated as unavailable.
            return element.containingFile?.let { SpringUtil.isConfigurationPropertyFile(it) } ?: false
        }
    }

    class AnnotationArgPropertyReferenceProvider : UastInjectionHostReferenceProvider() {

        override fun getReferencesForInjectionHost(
            uExpression: UExpression,
            host: PsiLanguageInjectionHost,
            context: ProcessingContext
        ): Array<PsiReference> {
            val project = host.project
            if (project.isDisposed || DumbService.isDumb(project)
                || uExpression.getParentOfType(UAnnotation::class.java) == null) {
                return PsiReference.EMPTY_ARRAY
            }

            val propertyResolverService = project.service<PropertyResolverService>()
            val propertyKeyValues = propertyResolverService.extractReferenceProperties(uExpression)
            return propertyKeyValues.toReferences(host, PropertyUtils.value(uExpression))
        }
    }
}

/**
 * Key ranges are relative to the value text, so each is shifted by where the value sits in the
 * element's text. For example, if the value is found at index 3, a key range of 2..5 becomes 5..8.
 */
fun List<PropertyKeyValue>.toReferences(element: PsiElement, value: String?): Array<PsiReference> {
    return map {propertyKeyValue ->
        val startOffset = value?.let { element.text.indexOf(it) }?: 0
        val keyTextRange = propertyKeyValue.keyTextRange
        val absoluteRange = TextRange(
            keyTextRange.startOffset + startOffset,
            keyTextRange.endOffset + startOffset
        )
        PropertyReference(element, propertyKeyValue.key, absoluteRange)
    }.toTypedArray()
}
