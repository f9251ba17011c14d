/*
 * Represents a range of SpringVersion values with inclusive or exclusive ends, built from text
 * such as "[1.5.0,2.0.0)" or a bare "1.5.0", and tests versions against it; Jackson reads it from
 * a JSON string through CompatibilityRangeDeserializer.
 */
package com.telsaria.ampsbb.model.dependency

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize(using = CompatibilityRangeDeserializer::class)
data class CompatibilityRange(
        val from: SpringVersion,
        val to: SpringVersion,
        val fromInclusive: Boolean,
        val toInclusive: Boolean
) {

    /**
     * Both bounds must pass: in [1.5.0,2.0.0), 1.5.0 passes from <= v, while 2.0.0 fails because
     * the upper end is exclusive.
     */
    fun accepts(springVersion: SpringVersion): Boolean {
        return when {
            fromInclusive && (from <= springVersion) -> true
            !fromInclusive && (from < springVersion) -> true
            else -> false
        } && when {
            toInclusive && (to >= springVersion) -> true
            !toInclusive && (to > springVersion) -> true
            else -> false
        }
    }

    companion object {

        fun parse(text: String): CompatibilityRange {
            // Three or more comma-separated parts fall to the else branch and throw.
            val parts = text.split(",")
            @Suppress("UNUSED_VARIABLE")
            val exhaustive = when (parts.size) {
                1 -> {
                    // A bare version becomes the single-point range [v,v].
                    return CompatibilityRange(SpringVersion(text), SpringVersion(text), true, true)
                }
                2 -> {
                    when {
                        text.startsWith('[') || text.startsWith('(') -> Unit
                        else -> fail(text)
                    }
                    when {
                        text.endsWith(']') || text.endsWith(')') -> Unit
                        else -> fail(text)
                    }
                    // Strips the bracket checked above from each end of the text.
                    val from = SpringVersion(parts[0].substring(1))
                    val to = SpringVersion(parts[1].dropLast(1))
                    return CompatibilityRange(from, to, text.startsWith('['), text.endsWith(']'))
                }
                else -> fail(text)
            }
        }

        private fun fail(text: String): Nothing {
            throw RuntimeException("Invalid format: $text")
        }
    }
}
