package com.telsaria.mcp.server.toolkitWelcome

/**
 * Minimal INI document that preserves comments, blank lines and original formatting.
 *
 * Only section-scoped operations are performed: lookup of a key's value and set/replace
 * of a key's value within a section.
 */
internal class IniDocument private constructor(private val lines: MutableList<String>) {

    operator fun get(section: String, key: String): String? {
        var inSection = false
        for (line in lines) {
            val trimmed = line.trim()
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                // Section names match case-insensitively; every header re-evaluates the flag, so a
                // later header with another name ends the section.
                inSection = trimmed
                    .substring(1, trimmed.length - 1)
                    .trim()
                    .equals(section, ignoreCase = true)
                continue
            }
            if (inSection && trimmed.isNotEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith(";")) {
                val eq = trimmed.indexOf('=')
                // Key match is case-sensitive, and eq > 0 skips lines like "=x" with an empty key.
                // The first match wins, so later duplicates are never returned.
                if (eq > 0 && trimmed.substring(0, eq).trim() == key) {
                    // Everything after the first '=' is the value, so "a=b=c" yields "b=c";
                    // surrounding spaces are dropped.
                    return trimmed.substring(eq + 1).trim()
                }
            }
        }
        return null
    }

    operator fun set(section: String, key: String, value: String) {
        var sectionStart = -1
        var sectionEnd = -1 // exclusive: index of next section header or lines.size
        for (i in lines.indices) {
            val trimmed = lines[i].trim()
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                val header = trimmed.substring(1, trimmed.length - 1).trim()
                // Only the first matching header is used; a repeated section of the same name
                // further down is never edited.
                if (sectionStart >= 0) {
                    sectionEnd = i
                    break
                }
                if (header.equals(section, ignoreCase = true)) {
                    sectionStart = i
                }
            }
        }

        if (sectionStart < 0) {
            // Keeps one blank line between the previous content and the appended section.
            if (lines.isNotEmpty() && lines.last().isNotBlank()) {
                lines.add("")
            }
            lines.add("[$section]")
            lines.add("$key=$value")
            return
        }

        if (sectionEnd < 0) sectionEnd = lines.size

        for (i in (sectionStart + 1) until sectionEnd) {
            val trimmed = lines[i].trim()
            if (trimmed.isNotEmpty() && !trimmed.startsWith("#") && !trimmed.startsWith(";")) {
                val eq = trimmed.indexOf('=')
                if (eq > 0 && trimmed.substring(0, eq).trim() == key) {
                    // The whole line is rewritten as key=value, so the original spacing around '='
                    // and any inline text are lost.
                    lines[i] = "$key=$value"
                    return
                }
            }
        }

        // Key not found: insert before trailing blank lines inside the section,
        // so the new key stays with the section and not after it.
        var insertAt = sectionEnd
        // With lines ["[a]", "x=1", "", "[b]"], sectionEnd is 3 and insertAt moves back to 2, so
        // the key lands right after x=1.
        while (insertAt > sectionStart + 1 && lines[insertAt - 1].isBlank()) {
            insertAt--
        }
        lines.add(insertAt, "$key=$value")
    }

    /**
     * Lines are rejoined with the platform separator, so a file written with other line endings
     * changes on render.
     */
    fun render(): String = lines.joinToString(System.lineSeparator())

    companion object {
        // String.lines() splits on \n, \r\n and \r, and a trailing newline yields a final empty
        // line.
        fun parse(text: String): IniDocument = IniDocument(text.lines().toMutableList())
    }
}
