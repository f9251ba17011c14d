/*
 * Runs a caller's lambda under the IntelliJ progress framework, either blocking behind a progress
 * dialog or as a background task. The synchronous path returns the lambda's result directly. The
 * asynchronous path passes the result or the failure to callbacks, and drops both if the indicator
 * was cancelled.
 */
package com.telsaria.ampintellij.util

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable

object TaskUtils: PgKeepClassMembers {

    /**
     * Generates Java overloads for the default parameters.
     */
    @JvmOverloads
    fun <T> executeSync(progressTitle: String,
                        project: Project? = null,
                        canBeCancelled: Boolean = false,
                        operation: () -> T): T {
        // Blocks until operation finishes, and an exception thrown by operation propagates out of
        // this call.
        return ProgressManager.getInstance().runProcessWithProgressSynchronously(ThrowableComputable {
            return@ThrowableComputable operation()
        }, progressTitle, canBeCancelled, project)
    }

    fun <T> executeAsync(progressTitle: String = "",
                         project: Project? = null,
                         canBeCancelled: Boolean = false,
                         progressIndicator: ProgressIndicator = EmptyProgressIndicator(),
                         operation: () -> T,
                         onError: (Throwable) -> Unit = {},
                         onSuccess: (T) -> Unit = {}) {
        // The callbacks are invoked inside run, so they execute on the task's thread, not the
        // caller's.
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(object : Task.Backgroundable(project, progressTitle, canBeCancelled) {
            override fun run(indicator: ProgressIndicator) {
                runCatching {
                    operation()
                }.onFailure {
                    // Once cancelled, a failure is swallowed, so onError never sees it.
                    if (!indicator.isCanceled) {
                        onError(it)
                    }
                }.onSuccess {
                    if (!indicator.isCanceled) {
                        onSuccess(it)
                    }
                }
            }
        }, progressIndicator)
    }
}
