package com.telsaria.ampintellij.yc.terraform

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Base name of the message bundle files.
 */
@NonNls
private const val BUNDLE_FQN = "messages.YCTerraformBundle"

/**
 * Messages of the bundle above; title gives the message with a colon, for a row label.
 */
object YCTerraformBundle : DynamicBundle(BUNDLE_FQN) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE_FQN) key: String, vararg params: Any): String = getMessage(key, *params)

    @Nls
    fun title(@PropertyKey(resourceBundle = BUNDLE_FQN) key: String, vararg params: Any): String = message(key, *params) + ":"
}
