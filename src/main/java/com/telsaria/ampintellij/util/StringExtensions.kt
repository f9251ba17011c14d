/*
 * Small string helpers used across the plug-in. They test for and add surrounding characters,
 * change the case of the first character or of each space-separated word, fall back to a default
 * for null or empty text, convert between case formats, and parse or search so that a miss gives
 * null rather than an exception or -1.
 */
package com.telsaria.ampintellij.util

/**
 * True when the string starts and ends with the character and holds more than that one
 * character, e.g. "'a'" for a single quote.
 */
fun String.isSurrounded(char: Char): Boolean = length >= 2 && startsWith(char) && endsWith(char)

/**
 * The number the string holds, or null for null or a string that is not an integer.
 */
fun String?.toIntOrNull(): Int? {
    if (this == null) return null
    // parseInt accepts only an optional sign and decimal digits. "42" gives 42 and "-7" gives -7,
    // while " 42", "4.2", "" and "2147483648", which is beyond the Int range, all throw and give
    // null.
    return try {
        Integer.parseInt(this)
    } catch (e: NumberFormatException) {
        null
    }
}

/**
 * The string with its first character in lower case, e.g. "MyClass" gives "myClass".
 */
fun String.decapitalize(): String = replaceFirstChar { it.lowercaseChar() }

/**
 * The string with its first character in upper case, e.g. "myClass" gives "MyClass".
 */
fun String.capitalize(): String = replaceFirstChar { it.uppercaseChar() }

/**
 * Each word, separated by spaces, with its first character in upper case.
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ") { it.capitalize() }

/**
 * The string in double quotes.
 */
val String.doubleQuoted: String
    get() = surround('"')

/**
 * The function's own JVM name would be getDoubleQuoted, which is the same as the getter of the
 * doubleQuoted property, so it is renamed to doubleQuotedOf for Java callers.
 */
@JvmName("doubleQuotedOf")
fun String.getDoubleQuoted(): String = doubleQuoted

/**
 * Adds the character at both ends even when it is already there: with a single quote, 'a' becomes
 * ''a''. A lone quote has length 1, so isSurrounded is false for it and surroundIfNot turns it
 * into three quotes.
 */
fun String.surround(char: Char): String = "$char$this$char"

/**
 * The string in the characters unless it already stands in them.
 */
fun String.surroundIfNot(char: Char): String = if (isSurrounded(char)) this else surround(char)

/**
 * The default when the string is null or empty.
 */
fun String?.orIfEmpty(default: String): String = if (isNullOrEmpty()) default else this

/**
 * Every character that is not a letter or a digit replaced by the replacement.
 */
fun String.replaceNonAlphaNumeric(replacement: String = ""): String = replace(Regex("[^\\p{L}\\p{Nd}]"), replacement)

/**
 * The string written in another case format, e.g. "MyClass" from upper camel to lower
 * underscore gives "my_class".
 */
fun String.convertCase(from: com.google.common.base.CaseFormat, to: com.google.common.base.CaseFormat): String = from.to(to, this)

/**
 * The string without the prefix, if it starts with it.
 */
fun String.replacePrefix(prefix: String): String = removePrefix(prefix)

/**
 * The index of the first occurrence of the character, or null when it does not occur.
 */
fun String.indexOfOrNull(char: Char): Int? = indexOf(char).takeIf { it >= 0 }

/**
 * A label for an action that opens a dialog, e.g. "Add rule…".
 */
fun getEllipsis(text: String): String = "$text\u2026"
