package com.telsaria.ampintellij.docker.util.ui

import kotlin.reflect.KMutableProperty0

fun KMutableProperty0<String>.nonNullStringValue(default: String = ""): NonNullValue<String> = nonNullValue(default)

/**
 * A property value equal to the default is exposed as null, and a null written back is stored as
 * the default.
 */
fun <T> KMutableProperty0<T>.nonNullValue(default: T): NonNullValue<T> =
  NonNullValue(this, { it.takeIf { value -> value != default } }, { it ?: default })
