/*
 * Re-attributes platform runtime exceptions whose message asks to report the problem to JetBrains
 * to the Java plugin. It does this by wrapping them in a PluginException. Any other throwable is
 * returned as the same instance.
 */
package com.telsaria.ampjpb.logger

import com.intellij.diagnostic.PluginException
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.extensions.PluginId

class IdeaErrorMessageMutator : ErrorMessageMutatorEP {
    override fun mutate(t: Throwable): Throwable {
        if (t is RuntimeExceptionWithAttachments &&
            t.message?.contains("report the problem to JetBrains", ignoreCase = true) == true
        ) {
            return PluginException(
                t.message ?: "",
                t,
                PluginId.findId("com.intellij.java")
            )
        }
        return t
    }
}
