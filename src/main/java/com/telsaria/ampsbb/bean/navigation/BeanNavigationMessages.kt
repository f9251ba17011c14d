/*
 * Message bundle backed by messages.BeanNavigation; message looks up a key and formats it with the
 * given parameters.
 */
package com.telsaria.ampsbb.bean.navigation

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object BeanNavigationMessages : DynamicBundle("messages.BeanNavigation") {

    @Nls
    fun message(@PropertyKey(resourceBundle = "messages.BeanNavigation") key: String, vararg params: Any): String {
        return getMessage(key, *params)
    }
}

private const val BUNDLE = "messages.BeanNavigation"
