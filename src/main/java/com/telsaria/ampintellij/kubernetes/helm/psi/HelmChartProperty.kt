/*
 * Turns a YAML values mapping into a flat map from dotted property paths to HelmChartProperty
 * entries, each with an inferred type, its scalar default text and its key element. It also shows
 * such entries as completion items. getAllProperties recurses into nested mappings and into the
 * mapping items of sequences, and caches each level on its own mapping. createLookupElement uses
 * the path as the lookup string and the property as the lookup object. The private renderer reads
 * both back to show the path and a shortened default value.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLQuotedText
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

class HelmChartProperty(val type: Type = Type.STRING,
                        val required: Boolean = false,
                        val defaultValue: String? = null,
                        val psiElement: PsiElement? = null) {
    companion object {
        /**
         * Path segment that stands for any element of a sequence, so mapping items under a list
         * "ports" give keys like "ports.<iter>.name".
         */
        const val ITER_ITEM = "<iter>"

        /**
         * Example: for "a: {b: 1}, c: [{d: x}], e: {}" the result holds "a.b" as INTEGER with
         * default "1", "c.<iter>.d" as STRING, and "e" as OBJECT, because an empty mapping has no
         * children. Keys repeated across sequence items collapse in toMap, and the last one is
         * kept.
         */
        fun getAllProperties(mapping: YAMLMapping): Map<String, HelmChartProperty> {
            return CachedValuesManager.getManager(mapping.project).getCachedValue(mapping) {
                val properties = mapping.keyValues.flatMap { kv ->
                    val name = kv.keyText
                    val type = detectPropertyTypeFromValue(kv.value)
                    when (type) {
                        Type.OBJECT -> {
                            val children = (kv.value as? YAMLMapping)?.let { getAllProperties(it) } ?: mapOf()
                            // Child paths replace the object key, so the object itself is listed
                            // only when it has no nested properties.
                            children.mapKeys { "$name.${it.key}" }.toList().ifEmpty { listOf(name to HelmChartProperty(type, psiElement = kv.key)) }
                        }

                        Type.ARRAY -> {
                            // Scalar items of a sequence are skipped and only mapping items add
                            // paths; a list with no mapping items gives just the bare array key.
                            val seq = kv.value as? YAMLSequence
                            (seq?.items?.mapNotNull { it.value as? YAMLMapping } ?: emptyList()).flatMap { child ->
                                getAllProperties(child).mapKeys { "$name.${ITER_ITEM}.${it.key}" }.toList()
                            }.ifEmpty { listOf(name to HelmChartProperty(type, psiElement = kv.key)) }
                        }

                        else -> listOf(name to HelmChartProperty(type, psiElement = kv.key, defaultValue = (kv.value as? YAMLScalar)?.textValue))
                    }
                }.toMap()
                // The result depends on the mapping, so the cache is dropped when that PSI
                // changes.
                CachedValueProvider.Result.create(properties, mapping)
            }
        }

        /**
         * The order of checks matters: quoted text is always STRING, so "1" stays STRING while an
         * unquoted 1 is INTEGER. 1.5 fails the integer check and becomes NUMBER, and only
         * lower-case true or false become BOOLEAN. A null value or any other node counts as
         * STRING.
         */
        private fun detectPropertyTypeFromValue(value: YAMLValue?): Type {
            return when (value) {
                is YAMLMapping -> Type.OBJECT
                is YAMLSequence -> Type.ARRAY
                is YAMLScalar -> {
                    val text = value.textValue
                    when {
                        value is YAMLQuotedText -> Type.STRING
                        text.toIntOrNull() != null -> Type.INTEGER
                        text.toDoubleOrNull() != null -> Type.NUMBER
                        text.toBooleanStrictOrNull() != null -> Type.BOOLEAN
                        else -> Type.STRING
                    }
                }

                else -> Type.STRING
            }
        }

        @Suppress("DialogTitleCapitalization", "GrazieInspection")
        fun createLookupElement(fqn: String, prop: HelmChartProperty): LookupElementBuilder {
            // The property is the lookup object and fqn is the lookup string, which the renderer
            // below reads back.
            return LookupElementBuilder.create(prop, fqn)
                .withIcon(AllIcons.Nodes.Property).withRenderer(HelmPropertyLookupElementRenderer())
        }
    }

    enum class Type {
        BOOLEAN, OBJECT, ARRAY, NUMBER, STRING, INTEGER
    }

    private class HelmPropertyLookupElementRenderer : LookupElementRenderer<LookupElement>() {
        override fun renderElement(element: LookupElement, presentation: LookupElementPresentation) {
            // The cast holds because this renderer is attached only in createLookupElement, whose
            // lookup object is always a HelmChartProperty.
            val prop = element.`object` as HelmChartProperty
            val path = element.lookupString
            // Null or blank defaults add no tail text; others are cut to 60 characters with an
            // ellipsis and shown as "=value" in the editor's string colour.
            prop.defaultValue?.takeUnless { it.isBlank() }?.let {
                val shortDefaultValue = StringUtil.shortenTextWithEllipsis(it, 60, 0, true)
                presentation.setTailText("=$shortDefaultValue", defaultValueColor)
            }
            presentation.itemText = path
            presentation.icon = AllIcons.Nodes.Property
        }

        private val defaultValueColor = DefaultLanguageHighlighterColors.STRING.defaultAttributes.foregroundColor

    }


}
