package com.telsaria.ampintellij.docker.msg

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Base name of the message bundle resource; marked non-localizable so the key path itself is never
 * flagged for translation.
 */
@NonNls
private const val BUNDLE = "messages.AmplicodeDockerBundle"

/**
 * Messages of the bundle above; title gives the message with a colon, for a row label.
 */
object DockerBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

    @Nls
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = message(key, *params) + ":"
}
