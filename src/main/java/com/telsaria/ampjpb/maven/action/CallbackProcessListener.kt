/*
 * Relays a Maven process's lifecycle to the project message bus: on start it publishes the goals
 * through taskStarted, and on termination it publishes a TaskExecutionDescriptor holding the exit
 * code and the goals.
 */
package com.telsaria.ampjpb.maven.action

import com.telsaria.ampjpb.maven.MavenTaskListener
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key

class CallbackProcessListener(
        val goals: List<String>,
        val disposable: Disposable,
        val project: Project
) : ProcessListener {
    override fun startNotified(event: ProcessEvent) {
        project.messageBus.syncPublisher(MavenTaskListener.TOPIC).taskStarted(goals)
    }

    override fun processTerminated(event: ProcessEvent) {
        TaskExecutionDescriptor(event.exitCode, goals).also {
            project.messageBus.syncPublisher(MavenTaskListener.TOPIC).taskEnded(it)
        }
        // Disposing here ends the lifetime the listener was registered under, so the listener is
        // tied to this one run.
        Disposer.dispose(disposable)
    }

    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {

    }
}
