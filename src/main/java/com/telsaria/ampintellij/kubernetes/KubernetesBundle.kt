package com.telsaria.ampintellij.kubernetes

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Marks the bundle path as non-localizable, so it is never flagged for translation.
 */
@NonNls
private const val BUNDLE = "messages.AmplicodeKubernetesBundle"

/**
 * Messages of the bundle above; title gives the message with a colon, for a row label.
 */
object KubernetesBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

    @Nls
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = message(key, *params) + ":"
}
