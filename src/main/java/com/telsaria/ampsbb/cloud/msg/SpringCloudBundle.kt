/*
 * Resolves localized plugin messages from the messages.SpringBuddyCloud resource bundle, loaded
 * through this object's class.
 */
package com.telsaria.ampsbb.cloud.msg

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.SpringBuddyCloud"

object SpringCloudBundle : DynamicBundle(SpringCloudBundle::class.java, BUNDLE) {
    /**
     * Placeholders in the looked-up text are filled from params in order. The key annotation lets
     * the IDE check keys against the bundle.
     */
    @Nls
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

    /** The message as a field label: "Name" becomes "Name:". */
    @Nls
    @JvmStatic
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = message(key, *params) + ":"
}
