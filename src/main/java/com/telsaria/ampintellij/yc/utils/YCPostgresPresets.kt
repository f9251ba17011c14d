/*
 * Loads the bundled Postgres preset JSON once, when the object is first used, and exposes the
 * presets sorted by host class. A missing resource or a parse failure yields an empty list.
 */
package com.telsaria.ampintellij.yc.utils

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.util.ReflectionUtil
import java.io.InputStreamReader

object YCPostgresPresets {

    /**
     * The sort is by string in descending order, for example "s3" before "s2" before "b1".
     */
    val presets: List<YCPostgresPreset> = loadFromFile().sortedByDescending { it.hostClass }

    private fun loadFromFile(): List<YCPostgresPreset> {
        val mapper = ObjectMapper(JsonFactory()).apply {
            // Unknown fields are ignored, so only the mapped properties matter.
            disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        }
        // The resource is looked up through the class loader of the grand-caller class; if that
        // class or the resource is missing, the result is empty.
        val stream = ReflectionUtil.getGrandCallerClass()?.classLoader?.getResourceAsStream("com/telsaria/ampintellij/yc/yc-postgres-presets.json")
                ?: return emptyList()
        return (stream.use {
            // A parse error becomes null and then an empty list; use closes both the reader and
            // the stream.
            runCatching { InputStreamReader(stream, Charsets.UTF_8).use { reader -> mapper.readValue(reader, YCPostgresPresetFile::class.java) } }
                    .getOrNull()
        })?.presets ?: emptyList()
    }
}
