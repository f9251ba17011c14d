/*
 * Represents a ${name:default} placeholder that can be parsed from text and rendered back.
 */
package com.telsaria.ampsbb.properties.resolver

class PlaceholderVariable(val varName: String, val defaultValue: String?) {
    fun toText(): String {
        // A null default is dropped, so ("a", null) gives ${a} and ("a", "b") gives ${a:b}.
        return listOfNotNull(varName, defaultValue).joinToString(":", prefix = "\${", postfix = "}")
    }

    fun withDefaultValue(value: String?): PlaceholderVariable {
        return PlaceholderVariable(varName, value)
    }

    companion object {
        /**
         * Group 1 captures the name; group 2 captures the optional colon and default, which cannot
         * contain '{'.
         */
        private val REGEX = "\\$\\{([.A-z\\d_-]+)(:[^{]*)?\\}".toRegex()

        /**
         * Returns null unless the text holds exactly one placeholder. The captured default drops
         * its leading colon.
         */
        fun fromText(text: String): PlaceholderVariable? {
            return REGEX.findAll(text)
                    .singleOrNull()?.groupValues?.let { values ->
                        PlaceholderVariable(values[1], values[2].takeIf { it.isNotEmpty() }?.substring(1))
                    }
        }
    }
}
