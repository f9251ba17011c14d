/*
 * Builds and reshapes names and text: unique names, file extensions, captions from enum and
 * camel-case names, singulars, splits with ranges, recursive sequences and regex replacement
 * driven by a map. Each function stands alone and only reads its input.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.util.text.StringUtil

/** This name, or the first of name1, name2, ... that is not among the taken ones. */
fun String.ensureUniqueIn(taken: Collection<String>): String = ensureUniqueBy { it !in taken }

/** This name, or the first of name1, name2, ... that the check accepts. */
fun String.ensureUniqueBy(isFree: (String) -> Boolean): String {
    if (isFree(this)) return this
    // Counts up from 1 until the check passes: "name" with "name" and "name1" taken gives "name2".
    return generateSequence(1) { it + 1 }.map { "$this$it" }.first(isFree)
}

/** The file name with the extension (given with or without its dot) added unless it has it already. */
fun String.ensureExtension(extension: String): String {
    val suffix = if (extension.startsWith(".")) extension else ".$extension"
    // Case is ignored: "Report.JSON" with "json" stays as it is, and "data" with ".csv" becomes
    // "data.csv".
    return if (endsWith(suffix, ignoreCase = true)) this else this + suffix
}

/** An enum constant's name as a caption: `CLIENT_SECRET_BASIC` gives `Client secret basic`. */
fun String.enumCaption(): String = lowercase().replace('_', ' ').replaceFirstChar { it.uppercaseChar() }

/** A camel-case name as words: `requestTimeout` gives `Request timeout`; null for a blank name. */
fun String?.humanizedCaption(): String? {
    if (isNullOrBlank()) return null
    // Splits between a lower-case letter or digit and a capital, and at runs of underscores,
    // hyphens or blanks: "max_pool-size" gives "Max pool size".
    val words = split(Regex("(?<=[a-z0-9])(?=[A-Z])|[_\\-\\s]+")).filter { it.isNotEmpty() }
    return words.joinToString(" ") { it.lowercase() }.replaceFirstChar { it.uppercaseChar() }
}

/** Whether the name is in camel case: a letter first, then letters and digits only, no run of two capitals. */
fun isCamelCase(name: String): Boolean =
    name.isNotEmpty() && name[0].isLetter() && name.all { it.isLetterOrDigit() } && !Regex("[A-Z]{2}").containsMatchIn(name)

/** The singular of an English plural noun, or the word itself when it has none. */
fun String.unpluralize(): String = StringUtil.unpluralize(this) ?: this

/** The singular of an English plural noun, or null when the word has none. */
@JvmName("unpluralizeOrNull")
fun unpluralize(word: String): String? = StringUtil.unpluralize(word)

/**
 * The pieces of the text between the delimiters, each with its range in the text (inclusive); empty pieces are
 * left out.
 */
fun String.splitWithRanges(vararg delimiters: Char): List<Pair<String, IntRange>> {
    val result = mutableListOf<Pair<String, IntRange>>()
    var start = 0
    for (index in 0..length) {
        // The index runs one past the end so that the last piece is closed there. Splitting "a,,b"
        // at ',' gives "a" at 0..0 and "b" at 3..3, and the empty piece between the commas is left
        // out.
        if (index == length || this[index] in delimiters) {
            if (index > start) result += substring(start, index) to (start until index)
            start = index + 1
        }
    }
    return result
}

/** The elements of the sequence and, depth first, those of their children. */
fun <T> generateRecursiveSequence(elements: Sequence<T>, children: (T) -> Sequence<T>): Sequence<T> =
    elements.flatMap { sequenceOf(it) + generateRecursiveSequence(children(it), children) }

/** The elements of the sequence and, depth first, those of their children. */
@JvmName("recursiveSequenceOf")
fun <T> Sequence<T>.generateRecursiveSequence(children: (T) -> Sequence<T>): Sequence<T> =
    generateRecursiveSequence(this, children)

/** Runs the action when the value is true; gives the value on. */
inline fun Boolean?.runIfTrue(action: () -> Unit): Boolean? {
    // Both false and null skip the action.
    if (this == true) action()
    return this
}

/** Whether the two differ (for use as a predicate: `x::notEquals`). */
fun Any?.notEquals(other: Any?): Boolean = this != other

/**
 * Replaces each match of the regex whose first group is a key of the map by that key's value; other matches stay as
 * they are: `"/a/{id}".replace(Regex("\\{(\\w+)}"), mapOf("id" to "{0}"))` gives `/a/{0}`.
 */
fun String.replace(regex: Regex, replacements: Map<String, String>): String =
    regex.replace(this) { match -> match.groupValues.getOrNull(1)?.let { replacements[it] } ?: match.value }
