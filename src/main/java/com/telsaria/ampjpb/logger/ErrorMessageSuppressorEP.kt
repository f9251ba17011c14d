/*
 * Extension point contract for rules that decide whether a throwable is suppressed;
 * implementations are found through EP_NAME.
 */
package com.telsaria.ampjpb.logger

import com.intellij.openapi.extensions.ExtensionPointName

interface ErrorMessageSuppressorEP {

    fun isSuppress(t: Throwable): Boolean

    companion object {
        val EP_NAME: ExtensionPointName<ErrorMessageSuppressorEP> =
            ExtensionPointName.create("com.telsaria.ampjpb.errorMessageSuppressorEP")
    }
}
