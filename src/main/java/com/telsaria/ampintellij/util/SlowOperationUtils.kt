package com.telsaria.ampintellij.util

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.ThrowableComputable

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
