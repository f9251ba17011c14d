// Stand-in for the Kotlin plug-in's collection utilities.
package org.jetbrains.kotlin.utils

fun <K, V> Iterable<K>.keysToMap(value: (K) -> V): Map<K, V> = associateWith(value)
