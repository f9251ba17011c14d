/*
 * Exposes the messages.CorePropertiesBundle resource bundle through message, which returns the
 * text for a key formatted with the given params.
 */
package com.telsaria.ampintellij.properties

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CorePropertiesBundle"

object CorePropertiesBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any) = getMessage(key, *params)
}
