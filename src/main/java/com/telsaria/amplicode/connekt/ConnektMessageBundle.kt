/*
 * Resolves this integration's texts by key from BUNDLE and formats params into the message.
 */
package com.telsaria.amplicode.connekt

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

/**
 * Texts of the HTTP client integration, looked up in [BUNDLE].
 */
object ConnektMessageBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
