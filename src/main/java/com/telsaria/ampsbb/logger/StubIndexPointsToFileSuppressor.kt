/*
 * Suppresses only when both hold: the throwable's or its root cause's message starts with "Stub
 * index points to a file", and either stack trace contains
 * StubProcessingHelper.retrieveStubIdList.
 */
package com.telsaria.ampsbb.logger

import com.telsaria.ampjpb.logger.ErrorMessageSuppressorEP
import com.intellij.util.ExceptionUtil

class StubIndexPointsToFileSuppressor : ErrorMessageSuppressorEP {
    override fun isSuppress(t: Throwable): Boolean {
        val rootCause = ExceptionUtil.getRootCause(t)

        // The message test returns false early, so traces are scanned only for matching messages;
        // null messages are skipped.
        if(listOf(t, rootCause).mapNotNull { it.message }.none { it.startsWith("Stub index points to a file") }) {
            return false
        }

        // The frame may be on either throwable, whichever one carried the message.
        return listOf(t, rootCause).any { throwable ->
            throwable.stackTrace.any { element ->
                element.className == "com.intellij.psi.stubs.StubProcessingHelper" &&
                        element.methodName == "retrieveStubIdList"
            }
        }
    }
}
