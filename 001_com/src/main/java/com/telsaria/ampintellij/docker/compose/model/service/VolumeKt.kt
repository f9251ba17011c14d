package com.telsaria.ampintellij.docker.compose.model.service

import kotlin.reflect.KMutableProperty0

/**
 * Clears a false flag, so only true, the non-default value, is kept.
 */
internal fun KMutableProperty0<Boolean?>.nullizeIfFalse() = nullizeIf { it == false }

/**
 * Turns empty or whitespace-only text into null.
 */
internal fun KMutableProperty0<String?>.nullizeIfBlank() = nullizeIf { it.isNullOrBlank() }

// Resets the property to null when its current value satisfies the condition.
internal fun <T> KMutableProperty0<T?>.nullizeIf(condition: (T?) -> Boolean) {
    if (condition(get())) {
        set(null)
    }
}

/**
 * Long syntax compares the type string directly, while short syntax infers the type from the
 * source and gives false when there is no source.
 */
fun Volume.isDockerVolumeDeclaration() = when (this) {
    is Volume.LongSyntax -> type == ServiceVolumeType.VOLUME.value
    is Volume.ShortSyntax -> source?.let { Volume.isVolumeName(it) } ?: false
    else -> false
}
