/*
 * Offers configuration property names as completion items when the caret is on a key in a
 * properties file. Candidates come from ApplicationConfigFileCompletionUtils, minus keys the file
 * already defines. Each item is matched against the key text typed before the caret.
 */
package com.telsaria.ampsbb.properties.codeInsight

import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.completion.PropertyRenderer
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.properties.IProperty
import com.intellij.lang.properties.psi.impl.PropertyKeyImpl
import com.intellij.util.ProcessingContext

class SpringPropertyCompletionProvider : CompletionProvider<CompletionParameters>() {

    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        val element = parameters.position
        // Only keys are completed; a caret on a value or anywhere else adds nothing.
        if (element !is PropertyKeyImpl) return

        val currentProperty = element.parent as? IProperty ?: return

        val configurationProperties = ApplicationConfigFileCompletionUtils.findAvailableProperties(parameters)
        if (configurationProperties.isEmpty()) return

        val typedPropKey = typedPropKey(parameters)
        val allPropertiesFromFile = currentProperty.propertiesFile.properties
            .mapNotNull { it.key }
            .toSet()

        // remove keys already existing in properties file
        val properties = configurationProperties.asSequence().filter { !allPropertiesFromFile.contains(it.name) }

        properties.forEach { property ->
            val lookupElement = LookupElementBuilder.create(property, property.name)
                .withRenderer(PropertyRenderer())
                .withAnalyticsEvent(CompletionId("spring_property_key"))
            // The explicit matcher replaces the result set's default prefix with the whole typed
            // key. For a typed "server.po", every candidate is matched against "server.po".
            result
                .withPrefixMatcher(typedPropKey)
                .addElement(lookupElement)
        }
    }

    private fun typedPropKey(parameters: CompletionParameters): String {
        val element = parameters.position
        // This is the caret offset inside the element. With the caret at 110 and the element
        // starting at 104, the offset is 6, so the element text "server.port" yields "server".
        val offsetInElement = parameters.offset - element.textOffset
        return element.text.substring(0, offsetInElement)
    }
}
