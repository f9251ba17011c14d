// Stand-in for the IntelliJ Platform's Kotlin progress helpers.
@file:JvmName("CoroutinesKt")

package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/** Runs a task in the background, with an indicator. */
fun runBackgroundableTask(title: String, project: Project? = null, cancellable: Boolean = true, task: (ProgressIndicator) -> Unit) {
    ProgressManager.getInstance().run(object : Task.Backgroundable(project, title, cancellable) {
        override fun run(indicator: ProgressIndicator) = task(indicator)
    })
}

/** Runs suspending work on this thread and waits for it. */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)

/** Runs the action with the indicator; the indicator is cancelled when the job is. */
fun <T> jobToIndicator(job: Job, indicator: ProgressIndicator, action: () -> T): T {
    val handle = job.invokeOnCompletion { if (it != null) indicator.cancel() }
    try {
        return ProgressManager.getInstance().runProcess<T>({ action() }, indicator)
    } finally {
        handle.dispose()
    }
}

/** A scope for work started from this thread; the stand-in gives a new scope on the default dispatcher. */
fun currentThreadCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
