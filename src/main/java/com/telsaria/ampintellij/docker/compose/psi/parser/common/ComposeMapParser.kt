/*
 * Reads Compose settings written either as a list of "KEY=VALUE" strings or as a YAML mapping into
 * a string map. Any other value yields an empty map.
 */
package com.telsaria.ampintellij.docker.compose.psi.parser.common

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.getScalarValueText
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

internal object ComposeMapParser {

    fun parse(yamlValue: YAMLValue): Map<String, String> {
        return when (yamlValue) {
            is YAMLSequence -> parse(yamlValue)
            is YAMLMapping -> parse(yamlValue)
            else -> mapOf()
        }
    }

    private fun parse(yamlSequence: YAMLSequence): Map<String, String> {
        // Only "KEY=VALUE" items are kept, split at the first '='; a bare "A" is dropped,
        // and a later duplicate key overwrites an earlier one.
        return yamlSequence.items
                .mapNotNull { it.getScalarValueText() }
                .mapNotNull { value ->
                    value.split('=', limit = 2)
                        .takeIf { it.size == 2 }?.let { it[0] to it[1] }
                }
                .toMap()
    }

    private fun parse(yamlMapping: YAMLMapping): Map<String, String> {
        return yamlMapping.keyValues
                .associate {
                    // Quotes are put back when the entry's text ends with a double quote, so `A:
                    // "x"` maps to "\"x\"" while `A: x` maps to "x". If a key repeats, associate
                    // keeps the later value.
                    it.keyText to
                    if (it.text.endsWith("\"")) StringUtil.wrapWithDoubleQuote(it.valueText) else it.valueText
                }
    }

}
