/*
 * Names the quote kinds together with their literal characters; NONE maps to no characters.
 */
package com.telsaria.ampintellij.properties.impl

enum class QuoteType(val quote: String) {
    NONE(""),
    SINGLE("'"),
    DOUBLE("\"")
}
