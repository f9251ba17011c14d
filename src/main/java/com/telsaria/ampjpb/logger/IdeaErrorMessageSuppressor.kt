/*
 * Suppresses a throwable only when its root cause was thrown directly from StubTreeLoader's
 * diagnoseLengthMismatch.
 */
package com.telsaria.ampjpb.logger

import com.intellij.util.ExceptionUtil

class IdeaErrorMessageSuppressor : ErrorMessageSuppressorEP {
    override fun isSuppress(t: Throwable): Boolean {
        val rootCause = ExceptionUtil.getRootCause(t)

        // This is an exact class match, so a root cause of RuntimeException or any other subclass
        // is not suppressed.
        if (rootCause.javaClass != java.lang.Exception::class.java) return false
        val firstStackTrace = rootCause.stackTrace.firstOrNull() ?: return false
        val className = firstStackTrace.className

        if (!className.startsWith("com.intellij.psi.stubs.StubTreeLoader") || firstStackTrace.methodName != "diagnoseLengthMismatch")
            return false

        return true
    }
}
