/*
 * Looks up Docker-related UI text in the messages.DockerSpringBundle resource bundle through the
 * platform's DynamicBundle, which fills params into the message. Both functions are JvmStatic, so
 * Java callers can use them without the instance.
 */
package com.telsaria.ampsbb.docker

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.DockerSpringBundle"

object DockerSpringBundle : DynamicBundle(DockerSpringBundle::class.java, BUNDLE) {
    @Nls
    @JvmStatic
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)

    /** The message as a field label: "Name" becomes "Name:". */
    @Nls
    @JvmStatic
    fun title(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = message(key, *params) + ":"
}
