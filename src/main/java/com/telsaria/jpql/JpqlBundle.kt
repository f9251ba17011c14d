/*
 * Resolves JPQL texts by key from the messages.JpqlBundle resource bundle via DynamicBundle,
 * filling in params; PropertyKey lets the IDE check keys against that bundle.
 */
package com.telsaria.jpql

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.JpqlBundle"

/**
 * Texts of the JPQL language support, looked up in messages/JpqlBundle.properties.
 */
object JpqlBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
