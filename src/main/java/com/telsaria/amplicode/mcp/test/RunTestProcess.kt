/*
 * Launches a run configuration with the default Run executor and reports its lifecycle through a
 * caller-supplied CompletableDeferred, which finishedInTime can await. The deferred fails if the
 * process never starts or has no handler, and completes normally when the process terminates. The
 * function returns right after requesting execution, without waiting.
 */
package com.telsaria.amplicode.mcp.test

import com.telsaria.mcp.server.util.mcpFail
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor

import kotlinx.coroutines.CompletableDeferred

fun runTestProcess(
    settings: RunnerAndConfigurationSettings,
    processFinished: CompletableDeferred<Unit>
) {
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    // The runner is looked up by the Run executor's ID for this configuration; if none fits,
    // mcpFail is called before anything is launched.
    val runner = ProgramRunner.getRunner(DefaultRunExecutor.EXECUTOR_ID, settings.configuration) ?: mcpFail(
        "No suitable runner found for test configuration"
    )
    val callback = object : ProgramRunner.Callback {
        // A null error is replaced with a message telling the caller to rebuild, so the awaiting
        // side always gets a reason.
        override fun processNotStarted(error: Throwable?) {
            processFinished.completeExceptionally(
                error ?: IllegalStateException(
                    "Process not started: the test build failed. " +
                        "Call rebuild_project to see the compilation errors."
                )
            )
        }

        override fun processStarted(descriptor: RunContentDescriptor) {
            val handler = descriptor.processHandler
                ?: run {
                    processFinished.completeExceptionally(IllegalStateException("Process handler is null"))
                    return
                }
            handler.addProcessListener(object : ProcessListener {
                // Any termination counts as finished whatever the exit code, because pass or fail
                // is not judged here.
                override fun processTerminated(event: ProcessEvent) {
                    processFinished.complete(Unit)
                }
            })
        }
    }
    val environment = ExecutionEnvironmentBuilder.create(executor, settings).build()
    // The callback must be set before execute, or the start and not-started notifications would
    // never reach the deferred.
    environment.callback = callback
    runner.execute(environment)
}
