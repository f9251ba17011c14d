/*
 * Looks up localized strings in the messages.TestGenerationBundle resource bundle, adding a colon
 * variant for field labels.
 */
package com.telsaria.ampsbb.test.msg

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.TestGenerationBundle"

object TestGenerationBundle : DynamicBundle(BUNDLE) {
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any) =
            getMessage(key, *params)

    /** The message as a field label: "Name" becomes "Name:". */
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any) = message(key, *params) + ":"
}
