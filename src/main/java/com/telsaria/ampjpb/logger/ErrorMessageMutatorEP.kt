/*
 * Extension point contract for rules that turn a throwable into a replacement throwable;
 * implementations are found through EP_NAME.
 */
package com.telsaria.ampjpb.logger

import com.intellij.openapi.extensions.ExtensionPointName

interface ErrorMessageMutatorEP {

    fun mutate(t: Throwable): Throwable

    companion object {
        val EP_NAME: ExtensionPointName<ErrorMessageMutatorEP> =
            ExtensionPointName.create("com.telsaria.ampjpb.errorMessageMutatorEP")
    }

}
