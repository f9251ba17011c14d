/*
 * Runs a computation under a cancellable IntelliJ progress task while the caller blocks for its
 * result. The work runs on the service's single-thread executor, so calls within one project queue
 * one after another. A timer polls once a second to pass on cancellation and refresh the indicator
 * text, and disposing the service shuts the executor down.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Service(Service.Level.PROJECT)
class HProgressManager(val project: Project) : Disposable {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @Throws(CancellationException::class)
    fun <T> runProcessWithCanceledProgressSynchronously(progressAction: CanceledProgressAction<T>): T {
        return ProgressManager.getInstance().run(object : Task.WithResult<T, Exception>(
            project,
            progressAction.progressTitle,
            true,
        ) {
            override fun compute(indicator: ProgressIndicator): T {
                // The progress thread only waits on this future, so the timer can cancel the work
                // by interrupting it, which makes get throw CancellationException.
                val futureTask = executor.submit(Callable { progressAction.compute() })
                val timer = Timer(progressAction.progressTitle + " Timer")
                var timerIdx = 0

                try {
                    timer.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            if (indicator.isCanceled) {
                                futureTask.cancel(true)
                            } else {
                                // The tick index counts 0, 1, 2 and so on, one per second, and a
                                // null text keeps the previous text.
                                val text = progressAction.completeIndicatorText(timerIdx++)
                                if (text != null) {
                                    indicator.text = text
                                }
                            }
                        }
                    }, 0, 1000)

                    return futureTask.get()
                } finally {
                    // This stops the timer thread whether get returns, throws or is cancelled.
                    timer.cancel()
                }
            }
        })
    }

    companion object {
        fun getInstance(project: Project): HProgressManager = project.service()
    }

    override fun dispose() {
        if (!executor.isShutdown) {
            executor.shutdownNow()
        }
    }
}
