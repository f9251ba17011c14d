package com.telsaria.ampdepl

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Resource bundle path for the deployment message keys.
 */
@NonNls
private const val BUNDLE = "messages.AmplicodeDeploymentBundle"

/**
 * Messages of the bundle above; title gives the message with a colon, for a row label.
 */
object DeploymentBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

    @Nls
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = message(key, *params) + ":"
}
