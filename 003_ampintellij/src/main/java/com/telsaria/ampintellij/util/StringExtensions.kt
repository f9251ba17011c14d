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
    return try {
        Integer.parseInt(this)
    } catch (e: NumberFormatException) {
        null
    }
}
