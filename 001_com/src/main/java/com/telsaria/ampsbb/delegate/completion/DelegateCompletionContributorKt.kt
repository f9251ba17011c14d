package com.telsaria.ampsbb.delegate.completion

/**
 * Turns typed text like "Foo. " into "Foo" by dropping one trailing dot, then surrounding
 * whitespace.
 */
internal fun String.trimClassName() = removeSuffix(".").trim()
