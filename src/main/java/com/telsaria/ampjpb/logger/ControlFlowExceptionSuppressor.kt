/*
 * Suppression rule matching any throwable that implements the platform's ControlFlowException
 * marker.
 */
package com.telsaria.ampjpb.logger

import com.intellij.openapi.diagnostic.ControlFlowException

class ControlFlowExceptionSuppressor : ErrorMessageSuppressorEP {
    override fun isSuppress(t: Throwable): Boolean {
        return t is ControlFlowException
    }
}
