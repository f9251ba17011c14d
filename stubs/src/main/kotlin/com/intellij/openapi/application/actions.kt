// Stand-in for the IntelliJ Platform's Kotlin shortcuts for read actions, write actions and EDT calls.
@file:JvmName("ActionsKt")

package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.ThrowableComputable

fun <T> runReadAction(runnable: () -> T): T =
    ApplicationManager.getApplication().runReadAction(Computable { runnable() })

fun <T> runWriteAction(runnable: () -> T): T =
    ApplicationManager.getApplication().runWriteAction(Computable { runnable() })

/**
 * Runs an ordinary read action, unlike the platform, which takes the write-intent lock for the
 * action.
 */
fun <T> writeIntentReadAction(runnable: () -> T): T =
    ApplicationManager.getApplication().runReadAction(ThrowableComputable<T, RuntimeException> { runnable() })

fun invokeLater(modalityState: ModalityState? = null, runnable: () -> Unit) {
    ApplicationManager.getApplication().invokeLater({ runnable() }, modalityState ?: ModalityState.defaultModalityState())
}

fun <T> invokeAndWaitIfNeeded(modalityState: ModalityState? = null, runnable: () -> T): T {
    val app = ApplicationManager.getApplication()
    if (app.isDispatchThread) return runnable()
    var result: Result<T>? = null
    app.invokeAndWait({ result = runCatching(runnable) }, modalityState ?: ModalityState.defaultModalityState())
    return result!!.getOrThrow()
}

fun runInEdt(modalityState: ModalityState? = null, runnable: () -> Unit) {
    val app = ApplicationManager.getApplication()
    if (app.isDispatchThread) runnable() else invokeLater(modalityState, runnable)
}
