/*
 * String extensions that quote text, escape its double quotes, and split quoted text into
 * concatenated per-line literals.
 */
package com.telsaria.ampsbb.json.service.impl

object JsonStringUtils {

    fun String.wrapToMultiline(): String = "\"\"\"\n${this}\"\"\""

    fun String.wrapStringWithQuotes(): String = "\"${this.replace("\"", "\\\"")}\""

    /**
     * Quotes first and then splits, so text a, newline, b becomes "a" +, newline, "b", with each
     * line its own literal.
     */
    fun String.splitStringToLines(): String = wrapStringWithQuotes().replace("\n", "\" +\n\"")
}
