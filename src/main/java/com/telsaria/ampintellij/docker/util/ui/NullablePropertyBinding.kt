/*
 * Wraps a nullable property in NonNullValue: a value equal to the default converts to null, and
 * null converts to the default.
 */
package com.telsaria.ampintellij.docker.util.ui

import kotlin.reflect.KMutableProperty0

fun <T> KMutableProperty0<T?>.nonNullValue(default: T) =
    NonNullValue(this, { if (it != default) it else null }, { it ?: default })

fun KMutableProperty0<String?>.nonNullStringValue(default: String = "") =
    nonNullValue(default)
