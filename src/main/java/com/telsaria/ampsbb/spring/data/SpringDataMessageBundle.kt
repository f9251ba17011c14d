/*
 * Resolves localized Spring Data message strings by key from the bundle named in BUNDLE,
 * substituting any given parameters into the looked-up text.
 */
package com.telsaria.ampsbb.spring.data

import com.intellij.DynamicBundle

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
const val BUNDLE = "messages.AmplicodeSpringDataBundle"

object SpringDataMessageBundle : DynamicBundle(BUNDLE) {
    @Nls
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any) =
        getMessage(key, *params)
}
