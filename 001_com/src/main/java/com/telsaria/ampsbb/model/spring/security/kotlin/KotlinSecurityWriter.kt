package com.telsaria.ampsbb.model.spring.security.kotlin

/**
 * Drops the whitespace that follows each line break and trims the ends, e.g. "a\n    b  " becomes
 * "a\nb".
 */
internal fun String.replaceSpaces(): String =
    replace("[\\n\\r]\\s+".toRegex(), "\n").trim()
