/*
 * Flags a throwable for suppression when the stack trace of it or its root cause passes through
 * the platform's invalid-range diagnosis in low-level text search.
 */
package com.telsaria.ampsbb.logger

import com.telsaria.ampjpb.logger.ErrorMessageSuppressorEP
import com.intellij.util.ExceptionUtil

/**
 * Suppresses errors raised from LowLevelSearchUtil.diagnoseInvalidRange.
 */
class OutOfFileRangeExceptionSuppressor : ErrorMessageSuppressorEP {
    override fun isSuppress(t: Throwable): Boolean {
        val rootCause = ExceptionUtil.getRootCause(t)

        // Both traces are checked because the frame may sit only on the wrapped cause; with no
        // cause, rootCause is t and it is checked twice.
        return listOf(t, rootCause).any { throwable ->
            throwable.stackTrace.any { element ->
                element.className == "com.intellij.psi.impl.search.LowLevelSearchUtil" && element.methodName == "diagnoseInvalidRange"
            }
        }
    }
}
