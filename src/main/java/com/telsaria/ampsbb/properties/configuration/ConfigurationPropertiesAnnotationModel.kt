/*
 * Holds the prefix and two ignore flags of a ConfigurationProperties annotation and renders them
 * either as an attribute map or as annotation source text. Both renderings compare each flag with
 * DEFAULT and keep only the flags that differ from it, so a model with nothing but a prefix
 * produces the short, single-argument form.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampintellij.util.doubleQuoted

class ConfigurationPropertiesAnnotationModel(val prefix: String,
                                             val ignoreInvalidFields: Boolean,
                                             val ignoreUnknownFields: Boolean) {

    companion object {
        /**
         * Orders attribute keys by natural string order, with a null key sorting ahead of any
         * named key.
         */
        private val KeysComparator: Comparator<String?> = compareBy<String?> { it }
                .thenBy { if (it == "prefix") -1 else 1 }

        /**
         * Reference values: a flag equal to its value here is left out of both params and the
         * generated text.
         */
        val DEFAULT = ConfigurationPropertiesAnnotationModel(prefix = "",
                ignoreInvalidFields = false,
                ignoreUnknownFields = true)
    }

    fun params(): Map<String?, String> {
        val map = mutableMapOf<String?, String>()
        if (ignoreInvalidFields != DEFAULT.ignoreInvalidFields) {
            map["ignoreInvalidFields"] = ignoreInvalidFields.toString()
        }
        if (ignoreUnknownFields != DEFAULT.ignoreUnknownFields) {
            map["ignoreUnknownFields"] = ignoreUnknownFields.toString()
        }
        // a lone prefix is stored under a null key, i.e. as the unnamed attribute
        map[if (map.isEmpty()) null else "prefix"] = prefix
        // With only the prefix present the result is {null=prefix}; with ignoreUnknownFields=false
        // it is {ignoreUnknownFields=false, prefix=prefix}, sorted alphabetically.
        return map.toSortedMap(KeysComparator)
    }

    fun createJavaText(): String {
        val optionsList = mutableListOf<String>()
        if (ignoreInvalidFields != DEFAULT.ignoreInvalidFields) {
            optionsList.add("ignoreInvalidFields = $ignoreInvalidFields")
        }
        if (ignoreUnknownFields != DEFAULT.ignoreUnknownFields) {
            optionsList.add("ignoreUnknownFields = $ignoreUnknownFields")
        }
        val prefixExpr = prefix.doubleQuoted
        // For prefix "app" and ignoreInvalidFields=true this yields ConfigurationProperties(prefix
        // = <quoted app>, ignoreInvalidFields = true), otherwise only the quoted prefix is passed
        // as the single argument.
        return if (optionsList.isEmpty()) {
            "@org.springframework.boot.context.properties.ConfigurationProperties($prefixExpr)"
        } else {
            "@org.springframework.boot.context.properties.ConfigurationProperties(prefix = $prefixExpr, ${optionsList.joinToString(", ")})"
        }
    }

    /**
     * Kotlin output reuses the Java text unchanged.
     */
    fun createKtText() = createJavaText()
}
