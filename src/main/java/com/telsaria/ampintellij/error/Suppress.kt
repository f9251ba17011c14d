/*
 * Runs actions so that their exceptions are logged as warnings instead of propagating. Both
 * functions share one catch path, and the Unit variant only drops the result.
 */
package com.telsaria.ampintellij.error

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException

private val LOG = Logger.getInstance("com.telsaria.ampintellij.error")

/**
 * Runs the action; a failure is logged and goes no further, so one faulty part (a line marker, a highlighting pass)
 * does not stop the others. Cancellation and other control flow go on as they are.
 */
fun runAndSuppress(action: () -> Unit) {
    runAndSuppressWithResult(action)
}

/** Runs the action and gives its result; a failure is logged and gives null. */
fun <T> runAndSuppressWithResult(action: () -> T): T? =
    try {
        action()
    } catch (e: Exception) {
        // These exceptions are how the platform stops work, so they are rethrown before any
        // logging. Throwables that are not Exceptions are not caught at all.
        if (e is ProcessCanceledException || e is ControlFlowException) throw e
        LOG.warn(e)
        null
    }
