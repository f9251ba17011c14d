/*
 * Looks up the localized strings of the Yandex Cloud features from one resource bundle; the
 * PropertyKey annotation ties the keys to that bundle.
 */
package com.telsaria.ampintellij.yc

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Base name of the Yandex Cloud message bundle.
 */
@NonNls
private const val BUNDLE = "messages.YCBundle"

/**
 * Messages of the bundle above; title gives the message with a colon, for a row label.
 */
object YCBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

    /**
     * Appends a colon to the looked-up message, so a message "Folder" gives "Folder:".
     */
    @Nls
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = message(key, *params) + ":"
}
