/*
 * Exposes a YAML key-value as a Spring property, reached through a smart pointer that turns
 * invalid once the element goes away. Reading flattens sequences into comma-joined text. Writing
 * rebuilds a YAML value through createYamlValue and keeps the old quote style where the new text
 * allows it. Deleting removes the entry, and also its parent keys when that empties their
 * mappings.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.util.isSurrounded
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import com.intellij.util.containers.OrderedSet
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLQuotedText
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue
import org.jetbrains.yaml.psi.impl.YAMLPlainTextImpl
import org.jetbrains.yaml.psi.impl.YAMLQuotedTextImpl

class YamlKeyValueSpringProperty(
    propertySource: PropertySource,
    property: YAMLKeyValue,
    private val fullKey: String = property.keyText
) : SpringProperty {
    companion object {
        /**
         * Blank text gives an empty single-quoted scalar, and text already surrounded by quotes is
         * parsed as given. Comma text becomes a block sequence, and anything else becomes a scalar
         * quoted by quoteValue; each branch parses a throwaway document and takes its value
         * element.
         */
        fun createYamlValue(text: String, generator: YAMLElementGenerator, preferredQuoteType: QuoteType = QuoteType.NONE): YAMLValue {
            return if (text.isBlank())
                PsiTreeUtil.findChildOfType(generator.createDummyYamlWithText("''"), YAMLQuotedTextImpl::class.java)!!
            else if (text.isSurrounded('\'') || text.isSurrounded('"'))
                generator.createYamlKeyValue("dummy", text).value!!
            else {
                // A comma-separated value becomes a YAML sequence
                val valueParts = text.split(',')
                if (valueParts.size > 1) {
                    val sequenceText = valueParts.joinToString("\n") {
                        "- ${quoteValue(it.trim(), preferredQuoteType)}"
                    }

                    PsiTreeUtil.findChildOfType(generator.createDummyYamlWithText(sequenceText), YAMLSequence::class.java)!!
                } else {
                    generator.createYamlKeyValue("dummy", quoteValue(text, preferredQuoteType)).value!!
                }
            }
        }

        private fun quoteValue(value: String, preferredQuoteType: QuoteType): String {
            val possibleQuoteTypes = getPossibleQuoteTypesForValue(value)
            // The preferred style wins if the value allows it, else the first allowed type in
            // QuoteType's declaration order. When both quote characters appear unescaped, no type
            // remains and DOUBLE is used anyway.
            val quoteType = when {
                preferredQuoteType in possibleQuoteTypes -> preferredQuoteType
                possibleQuoteTypes.isNotEmpty() -> possibleQuoteTypes.first()
                else -> QuoteType.DOUBLE
            }
            val quote = quoteType.quote

            return "${quote}${value}${quote}"
        }

        /**
         * Mirrors createYamlValue for reading: sequence items lose their dash, spaces and one pair
         * of quotes and are joined with commas, so "- 'a'" and "- b" read as "a,b". Mappings and
         * other values read as an empty string.
         */
        val YAMLKeyValue.singleValueText: String
            get() {
                return when (val value = this.value) {
                    is YAMLSequence -> {
                        value.items.joinToString(",") {
                            it.text
                                    .removePrefix("-").trim(' ')
                                    .removeFirstSurrounding(listOf("'", "\""))
                        }
                    }
                    is YAMLPlainTextImpl,
                    is YAMLQuotedTextImpl
                    -> valueText
                    else -> ""
                }
            }

        private fun String.removeFirstSurrounding(delimiters: List<CharSequence>): String {
            // Only the first delimiter the string starts with is tried, and removeSurrounding
            // strips it only if the string also ends with it, so "'a" comes back unchanged.
            val delimiter = delimiters.firstOrNull { startsWith(it) }
                    ?: return this
            return removeSurrounding(delimiter)
        }

        private fun getPossibleQuoteTypesForValue(value: String): OrderedSet<QuoteType> {
            val possibleQuoteTypes = OrderedSet(QuoteType.values().toList())

            // An unescaped quote character rules out quoting with that same character
            if (Regex("[^\\\\]'").containsMatchIn(value)) {
                // The pattern needs a non-backslash character before the quote, so "it's" drops
                // SINGLE and NONE while "it\'s" keeps them.
                possibleQuoteTypes.remove(QuoteType.SINGLE)
                possibleQuoteTypes.remove(QuoteType.NONE)
            }

            if (Regex("[^\\\\]\"").containsMatchIn(value)) {
                possibleQuoteTypes.remove(QuoteType.DOUBLE)
                possibleQuoteTypes.remove(QuoteType.NONE)
            }

            // Plain text starting with "- ", or holding ": " or "#", would read in YAML as a
            // sequence item, a mapping or a comment, so it must be quoted.
            if (value.startsWith("- ") || ": " in value || "#" in value) {
                possibleQuoteTypes.remove(QuoteType.NONE)
            }

            return possibleQuoteTypes
        }

        private fun getQuoteType(value: YAMLValue): QuoteType {
            return when (value) {
                is YAMLQuotedText -> getQuoteType(value)
                is YAMLSequence -> getQuoteType(value)
                else -> QuoteType.NONE
            }
        }

        private fun getQuoteType(value: YAMLQuotedText): QuoteType {
            return if (value.isSingleQuote) QuoteType.SINGLE else QuoteType.DOUBLE
        }

        /**
         * A sequence takes its style from its first quoted item, and counts as NONE when no item
         * is quoted.
         */
        private fun getQuoteType(value: YAMLSequence): QuoteType {
            return value.items.firstNotNullOfOrNull { it.value as? YAMLQuotedText }
                ?.let(::getQuoteType)
                ?: QuoteType.NONE
        }
    }

    /**
     * Yields null once the key is gone, which makes isValid false, makes value read as empty and
     * makes delete return early.
     */
    private val pointer = SmartPointerManager.createPointer(property)

    override val source: PropertySource = propertySource

    override val key: String
        get() = fullKey

    override val psiElement: PsiElement?
        get() = pointer.element

    override val isValid: Boolean
        get() = pointer.element != null

    val property: YAMLKeyValue?
        get() = psiElement as? YAMLKeyValue

    override var value: String
        get() = property?.singleValueText ?: ""
        set(value) {
            // The current style is passed as the preferred one, so a single-quoted value stays
            // single-quoted when the new text allows it.
            val quoteType = property?.value?.let(::getQuoteType) ?: QuoteType.NONE
            val yamlValue = createYamlValue(value, YAMLElementGenerator.getInstance(property?.project), quoteType)
            property?.value = yamlValue
        }

    override fun delete() {
        val keyValue = property ?: return
        val keyMapping = keyValue.parentMapping ?: return
        if (keyMapping.keyValues.size > 1) {
            keyMapping.deleteKeyValue(keyValue)
        } else {
            // The mapping would become empty, so the key's parent entries are removed too, walking
            // the YAML keys from the innermost upward.
            recursiveDelete(this)
        }
    }

    private fun recursiveDelete(property: YamlKeyValueSpringProperty) {
        var mapping = property.property?.parentMapping ?: return
        // The YAML keys from the property up to the document are looked up innermost first, e.g.
        // "a: {b.c: v}" gives b.c, a; a key may itself contain dots.
        val keyValues = generateSequence(property.property) { it.parentMapping?.parent as? YAMLKeyValue }.map { it.keyText }.toList()
        // Keys are handled innermost first, starting in the property's own mapping. For example,
        // deleting b from "a: {b: v}" empties a's mapping, so the walk moves up and deletes a; it
        // stops at the first mapping that still holds entries.
        for (keyValue in keyValues) {
            // A key not found here is skipped, and the next key is tried against the same mapping.
            val childMapping = mapping.getKeyValueByKey(keyValue) ?: continue
            mapping.deleteKeyValue(childMapping)
            if (mapping.keyValues.any()) {
                break
            }
            mapping = mapping.parentOfType<YAMLMapping>() ?: break
        }
    }
}
