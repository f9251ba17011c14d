package com.telsaria.ampintellij.terraform

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Resource bundle base name; the messages properties file must live at this classpath path.
 */
@NonNls
private const val BUNDLE_FQN = "messages.AmplicodeTerraformBundle"

/**
 * Messages of the bundle above; title gives the message with a colon, for a row label.
 */
object AmplicodeTerraformBundle : DynamicBundle(BUNDLE_FQN) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE_FQN) key: String, vararg params: Any): String = getMessage(key, *params)

    @Nls
    fun title(@PropertyKey(resourceBundle = BUNDLE_FQN) key: String, vararg params: Any): String = message(key, *params) + ":"
}
