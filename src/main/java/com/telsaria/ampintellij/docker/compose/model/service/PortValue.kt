/*
 * Models a compose port as one number or an inclusive range, with membership checks, text output
 * and parsing of the same text forms.
 */
package com.telsaria.ampintellij.docker.compose.model.service

data class PortValue(val value: Int?, val range: PortRange?) {

    constructor(value: Int) : this(value, null)

    constructor(range: PortRange) : this(null, range)

    constructor(from: Int, to: Int) : this(PortRange(from, to))

    /**
     * A set range wins over value, and with both null no port matches.
     */
    operator fun contains(port: Int) = when (range) {
        null -> value != null && port == value
        else -> port in range
    }

    override fun toString() = when {
        range != null -> "${range.first}-${range.last}"
        else -> "$value"
    }

}

/**
 * Reads a port ("8080") or a port range ("8000-8010"); null when the text is neither.
 */
fun String.toPortValueOrNull(): PortValue? {
    val text = trim()
    val dash = text.indexOf('-')
    if (dash < 0) return text.toIntOrNull()?.let { PortValue(it) }
    // Splits at the first dash, so "-5" or "1-2-3" yield null.
    val from = text.substring(0, dash).trim().toIntOrNull() ?: return null
    val to = text.substring(dash + 1).trim().toIntOrNull() ?: return null
    return PortValue(from, to)
}
