/*
 * Defines the message-bus topic that announces to subscribers when a Maven task starts, with its
 * goals, and when it ends, with an execution descriptor.
 */
package com.telsaria.ampjpb.maven

import com.telsaria.ampjpb.maven.action.TaskExecutionDescriptor
import com.intellij.util.messages.Topic

interface MavenTaskListener {

    fun taskStarted(goals: List<String>)

    fun taskEnded(descriptor: TaskExecutionDescriptor)

    companion object {
        val TOPIC: Topic<MavenTaskListener> = Topic.create("MavenTaskListener", MavenTaskListener::class.java)
    }
}
