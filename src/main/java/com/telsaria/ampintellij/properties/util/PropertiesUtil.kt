/*
 * Converts between camel-case names and dotted or dashed property keys, in both directions.
 */
package com.telsaria.ampintellij.properties.util

import com.telsaria.ampintellij.properties.SpringProperty

object PropertiesUtil {

    /**
     * The property key for a camel-case name, e.g. "serverPort" gives "server.port".
     */
    @JvmStatic
    fun toPropertyKey(name: String): String =
        name.replace(Regex("([a-z0-9])([A-Z])"), "$1.$2").lowercase()

    /**
     * The camel-case field name for a property's key, e.g. "server.max-http-header-size" gives
     * "serverMaxHttpHeaderSize".
     */
    @JvmStatic
    fun toFieldName(property: SpringProperty): String = toFieldName(property.key)

    /**
     * The camel-case field name for a key or a part of one.
     */
    @JvmStatic
    fun toFieldName(name: String): String {
        // Dots, dashes and underscores all split words. Empty pieces from doubled or edge
        // separators are dropped, so an empty name gives an empty result.
        val words = name.split('.', '-', '_').filter { it.isNotEmpty() }
        // Only first letters change and the rest of each word is kept as is, so "Server.PORT_x"
        // gives "serverPORTX".
        return words.mapIndexed { i, word ->
            if (i == 0) word.replaceFirstChar { it.lowercaseChar() } else word.replaceFirstChar { it.uppercaseChar() }
        }.joinToString("")
    }
}
