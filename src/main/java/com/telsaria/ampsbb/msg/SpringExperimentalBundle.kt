/*
 * Resolves localized text from the messages.SpringExperimental resource bundle through
 * DynamicBundle, returning the formatted message or the same text as a colon-terminated label.
 */
package com.telsaria.ampsbb.msg

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.SpringExperimental"

object SpringExperimentalBundle : DynamicBundle(SpringExperimentalBundle::class.java, BUNDLE) {
    /**
     * Looks up key and fills its placeholders from params via getMessage.
     */
    @Nls
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

    /** The message as a field label: "Name" becomes "Name:". */
    @Nls
    @JvmStatic
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = message(key, *params) + ":"
}
