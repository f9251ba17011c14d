/*
 * Resolves localized AOP messages from the messages.AopBundle resource bundle through one shared
 * instance.
 */
package com.telsaria.ampsbb.aop

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import java.util.function.Supplier

class AopBundle : DynamicBundle(BUNDLE) {

    companion object {
        @NonNls
        private const val BUNDLE = "messages.AopBundle"

        private val INSTANCE = AopBundle()

        /**
         * A missing key gives an empty string instead of null.
         */
        @Nls
        fun message(key: String, vararg params: Any): String = INSTANCE.messageOrNull(key, *params) ?: ""

        /**
         * The returned supplier looks up the text only when it is called.
         */
        fun messagePointer(key: String, vararg params: Any): Supplier<String> =
            INSTANCE.getLazyMessage(key, *params)
    }
}
