/*
 * Acts as a PSI reference on a configuration property value: it resolves the value to an enum
 * constant of the property's type or to a class of that name, and it supplies completion variants.
 * Variants come first from the property hint (its listed values, then the class-reference
 * providers) and then from the declared type (charsets, booleans, MIME types, locales or enum
 * constants). Every variant is wrapped with the same analytics completion id. Every class lookup
 * here searches the project's full scope, libraries included.
 */
package com.telsaria.ampsbb.properties.reference

import com.telsaria.ampintellij.reference.SpringResourcesParams
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.properties.configuration.PropertyHint
import com.telsaria.ampsbb.properties.configuration.ProviderHint
import com.intellij.codeInsight.completion.JavaPsiClassReferenceElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.xml.util.documentation.MimeTypeDictionary
import java.nio.charset.Charset
import java.text.DateFormat
import java.util.Locale

class ValueHintReference(
    val builder: SpringResourcesParams,
    private val propertyType: String?,
    private val propertyHint: PropertyHint?,
    textRange: TextRange
) : PsiReferenceBase<PsiElement>(builder.element, textRange) {

    override fun resolve(): PsiElement? {
        val propertyValue = builder.text.trim()
        val project = element.project
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        val allScope = GlobalSearchScope.allScope(project)
        if (propertyType != null) {
            val propertyTypeClass = javaPsiFacade.findClass(propertyType, allScope)

            if (propertyTypeClass != null && propertyTypeClass.isEnum) {
                // The exact text is tried first, then its uppercase form, so both "never" and
                // "NEVER" reach a constant named NEVER; the second argument also searches the
                // class's bases.
                var field = propertyTypeClass.findFieldByName(propertyValue,  true)
                if (field == null) {
                    // Locale.ROOT keeps the case mapping independent of the machine's default
                    // locale.
                    val propertyUpperCaseValue = propertyValue.uppercase(Locale.ROOT)
                    field = propertyTypeClass.findFieldByName(propertyUpperCaseValue,  true)
                }
                // For an enum type this returns even when no constant matched, so the class-name
                // lookup below runs only for non-enum types or for types that could not be found.
                return field
            }
        }

        return javaPsiFacade.findClass(propertyValue, allScope)
    }

    override fun getVariants(): Array<Any> {
        val result = mutableListOf<Any>()
        // Hint variants are added before type variants, so hinted values come first in the list;
        // duplicates between the two sources are kept.
        result.addAll(collectVariantsByHint())
        if (propertyType != null)
            result.addAll(collectVariantsByPropertyType(propertyType)
                .map { withAnalyticsEvent(it, CompletionId("properties.value")) })
        return result.toTypedArray()
    }

    private fun collectVariantsByHint(): List<Any> {
        if (propertyHint == null)
            return emptyList()

        val result: MutableList<Any> = mutableListOf()
        // Each hint value becomes a lookup whose string is the value and whose object is the hint
        // entry; when a description is present, it is shown greyed in parentheses after the value.
        result.addAll(propertyHint.values.map {
            withAnalyticsEvent(LookupElementBuilder.create(it, it.value).let { element ->
                    if (it.description != null) element.withTailText(" (${it.description})", true) else element
            }, CompletionId("properties.value"))
        })

        // Each provider is expanded on its own, and their results are appended in the provider
        // order.
        propertyHint.providers.forEach { providerHint ->
            result.addAll(processProviderHints(providerHint)
                    .map { withAnalyticsEvent(it, CompletionId("properties.value")) })
        }

        return result
    }

    private fun collectVariantsByPropertyType(propertyType: String): List<LookupElement> =
        when (propertyType) {
            "java.nio.charset.Charset" ->
                Charset.availableCharsets().entries.map { LookupElementBuilder.create(it.key) }

            "java.lang.Boolean" ->
                listOf("false", "true")
                    .map { LookupElementBuilder.create(it) }

            "org.springframework.http.MediaType",
            "org.springframework.util.MimeType" ->
                MimeTypeDictionary.HTML_CONTENT_TYPES
                    .map { LookupElementBuilder.create(it) }

            "java.util.Locale" ->
                DateFormat.getAvailableLocales().map { with(it) {
                    // For example, language "en" with country "US" gives "en_US", and a blank
                    // country gives just "en"; blank results are then dropped, and repeats are
                    // merged by distinct.
                    if (country != null && country.isNotBlank()) "${language}_${country}" else language
                } }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .map { LookupElementBuilder.create(it) }

            else -> {
                val project = element.project
                val propertyTypeClass = JavaPsiFacade.getInstance(project)
                    .findClass(propertyType, GlobalSearchScope.allScope(project))
                if (propertyTypeClass?.isEnum == true) {
                    propertyTypeClass.fields
                        .map {
                            // Enum fields are offered in lowercase, for example NEVER as "never",
                            // and resolve maps these back through its uppercase retry.
                            LookupElementBuilder.create(it, it.name.lowercase(Locale.ROOT))
                                .withPsiElement(it)
                                .withIcon(it.getIcon(0))
                        }
                } else {
                    emptyList()
                }
            }
        }

    private fun processProviderHints(provider: ProviderHint): List<LookupElement> {
        val providerName = provider.name
        val parameters = provider.parameters
        val targetClassFqn = parameters?.target

        // Only the "class-reference" provider with a target parameter produces variants; any other
        // provider, or one without a target, yields an empty list.
        if (providerName == "class-reference" && targetClassFqn != null) {
            val project = element.project
            val resolveScope = GlobalSearchScope.allScope(project)
            val targetPsiClass = JavaPsiFacade.getInstance(project)
                .findClass(targetClassFqn, resolveScope)
                ?: return emptyList()

            // The search runs deep, so indirect subclasses and implementors of the target are
            // offered as well.
            return ClassInheritorsSearch.search(targetPsiClass, resolveScope, true)
                .map { type ->
                    JavaPsiClassReferenceElement(type)
                }
        }

        return emptyList()
    }
}
