/*
 * Looks up localized message strings by key in the messages.SQLBundle resource bundle and formats
 * any params into them.
 */
package com.telsaria.ampsbb.sql.msg

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

object SQLBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(
        @PropertyKey(resourceBundle = BUNDLE)
        key: String,
        vararg params: Any
    ): String = getMessage(key, *params)
}

@NonNls
private const val BUNDLE = "messages.SQLBundle"
