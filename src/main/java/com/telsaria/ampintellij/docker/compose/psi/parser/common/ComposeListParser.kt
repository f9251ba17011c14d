/*
 * Turns a YAML sequence into the unquoted texts of its items; any other YAML value gives an empty
 * list.
 */
package com.telsaria.ampintellij.docker.compose.psi.parser.common

import com.telsaria.ampintellij.yaml.unquote
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

internal object ComposeListParser {

    fun parse(yamlValue: YAMLValue): List<String> {
        return if (yamlValue is YAMLSequence) parse(yamlValue) else listOf()
    }

    private fun parse(yamlSequence: YAMLSequence): List<String> {
        // Items without a value, such as a bare "-", are dropped rather than added as empty
        // strings.
        return yamlSequence.items.mapNotNull { it.value?.text?.unquote() }.toList()
    }

}
