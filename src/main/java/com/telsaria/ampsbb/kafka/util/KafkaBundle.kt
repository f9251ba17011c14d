/*
 * Looks up localized text by key in the resource bundle named by BUNDLE and fills in the given
 * parameters.
 */
package com.telsaria.ampsbb.kafka.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.SpringBuddyKafka"

object KafkaBundle : DynamicBundle(BUNDLE) {

    @Nls
    fun message(
            @PropertyKey(resourceBundle = BUNDLE) key: String,
            vararg params: Any): String {
        return getMessage(key, *params)
    }
}
