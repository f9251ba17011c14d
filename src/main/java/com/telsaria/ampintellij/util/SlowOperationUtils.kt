/*
 * Computes values under read access in three ways. One runs the read behind a modal progress that
 * the user can cancel. Another builds non-blocking read actions, which a write action can cancel
 * and restart. The last picks a plain read action when the current thread already holds read
 * access or is the event dispatch thread, and otherwise waits for a non-blocking one.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.NonBlockingReadAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.ThrowableComputable
import java.util.concurrent.Callable

object SlowOperationUtils {
    /** Computes under a read action, behind a modal progress with the title, so that a slow read does not freeze the UI. */
    @JvmStatic
    @JvmOverloads
    fun <T> readWithProgress(project: Project, title: String = "Reading project model", computable: Computable<T>): T =
        ProgressManager.getInstance().runProcessWithProgressSynchronously(
            ThrowableComputable<T, RuntimeException> { ReadAction.compute(ThrowableComputable<T, RuntimeException> { computable.compute() }) },
            title, true, project,
        )
}

/**
 * A read action that can be cancelled by a write action and restarted; run it with
 * executeSynchronously, submit or finishOnUiThread.
 */
fun <T> nonBlocking(block: () -> T): NonBlockingReadAction<T> = ReadAction.nonBlocking(Callable { block() })

/**
 * Computes in a plain read action on the event dispatch thread, where a non-blocking read action
 * can't be waited for, and in a non-blocking read action run synchronously elsewhere.
 */
fun <T> slowOrNonBlocking(computable: Computable<T>): T {
    val application = ApplicationManager.getApplication()
    // On the event dispatch thread, or where read access is already held, the plain read action
    // runs at once on the current thread instead of a non-blocking one.
    return if (application.isDispatchThread || application.isReadAccessAllowed) {
        ReadAction.compute(ThrowableComputable<T, RuntimeException> { computable.compute() })
    } else {
        // Blocks the calling thread until the computation finishes. A write action arriving
        // meanwhile cancels the read, which then starts again, so computable may run more than
        // once.
        ReadAction.nonBlocking(Callable { computable.compute() }).executeSynchronously()
    }
}

/**
 * A read action that runs the runnable; for callers with nothing to return.
 */
fun nonBlocking(runnable: Runnable): NonBlockingReadAction<Void> = ReadAction.nonBlocking(runnable)
