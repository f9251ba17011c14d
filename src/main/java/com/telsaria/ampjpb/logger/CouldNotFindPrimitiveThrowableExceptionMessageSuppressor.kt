/*
 * Suppresses a throwable when its own message or its root cause's message reports a failed
 * inner/nested class lookup, such as ExportedType.Primitive.Throwable.
 */
package com.telsaria.ampjpb.logger

import com.intellij.util.ExceptionUtil

class CouldNotFindPrimitiveThrowableExceptionMessageSuppressor : ErrorMessageSuppressorEP {
    override fun isSuppress(t: Throwable): Boolean {
        val rootCause = ExceptionUtil.getRootCause(t)
        return listOf(t, rootCause)
            .mapNotNull { it.message }
            .any {
                // The prefix test needs exact case at the start; the contains test also catches
                // the phrase anywhere in the message and in any case.
                it.startsWith("Could not find corresponding inner/nested class") ||
                    it.contains(
                        "Could not find corresponding inner/nested class ExportedType.Primitive.Throwable",
                        ignoreCase = true
                    )
            }
    }
}
