/*
 * Resolves localized frontend messages from a single resource bundle. message fills parameters
 * into a key's pattern, and title reuses message to append a colon for field labels.
 */
package com.telsaria.ampsbb.frontend

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
const val BUNDLE = "messages.AmplicodeSpringFrontendBundle"

object SpringFrontendMessageBundle : DynamicBundle(BUNDLE) {

    @Nls
    @JvmStatic
    fun message(key: @PropertyKey(resourceBundle = BUNDLE) String, vararg params: Any): String {
        // params are spread back into varargs so each argument fills its own placeholder.
        return getMessage(key, *params)
    }

    /** The message as a field label: "Name" becomes "Name:". */
    @Nls
    @JvmStatic
    fun title(key: @PropertyKey(resourceBundle = BUNDLE) String, vararg params: Any): String = message(key, *params) + ":"
}
