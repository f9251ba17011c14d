package com.telsaria.ampintellij.docker.compose.model.service

import kotlin.reflect.KMutableProperty0

/**
 * Clears the property when it is false, so only a true flag stays set.
 */
private fun KMutableProperty0<Boolean?>.nullizeIfFalse() = nullizeIf { it == false }

/**
 * Clears the property when it is null, empty or whitespace only.
 */
private fun KMutableProperty0<String?>.nullizeIfBlank() = nullizeIf { it.isNullOrBlank() }

private fun <T> KMutableProperty0<T?>.nullizeIf(condition: (T?) -> Boolean) {
    if (condition(get())) set(null)
}

/**
 * Short syntax counts as a volume declaration only when its source is a volume name; a null source
 * yields false.
 */
fun Volume.isDockerVolumeDeclaration(): Boolean = when (this) {
    is Volume.LongSyntax -> type == "volume"
    is Volume.ShortSyntax -> source?.let { Volume.isVolumeName(it) } ?: false
    else -> false
}
