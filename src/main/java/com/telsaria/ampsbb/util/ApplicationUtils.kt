package com.telsaria.ampsbb.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ThrowableComputable

/**
 * Helpers for running work from either the event dispatch thread or a background thread.
 */
object ApplicationUtils {
    /**
     * Runs the provided computation under modal progress if called on EDT, or directly if not called on EDT.
     */
    fun <T> runUnderProgressIfEdt(project: Project, title: String, block: () -> T): T {
        // Off the EDT the block runs inline on the caller's thread, so no progress UI is shown.
        return if (!ApplicationManager.getApplication().isDispatchThread) {
            block()
        } else {
            // On the EDT the block runs on a background thread under a cancellable modal dialog
            // while the caller waits; the block's exceptions propagate to the caller.
            ProgressManager.getInstance()
                .runProcessWithProgressSynchronously(
                    /* process = */ ThrowableComputable {
                        block()
                    },
                    /* progressTitle = */ title,
                    /* canBeCanceled = */ true,
                    /* project = */ project
                )
        }
    }
}
