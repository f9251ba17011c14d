/*
 * Defines a project message-bus topic for update requests. sync returns a publisher that calls
 * update on each subscriber synchronously. subscribe connects a listener under
 * ParentDisposable.getInstance(project), so the subscription ends when that disposable is
 * disposed.
 */
package com.telsaria.ampdepl.toolwindow.inspector

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface DeploymentInspectorUpdater {

    fun update()

    companion object {

        private val TOPIC = Topic.create("com.telsaria.ampdepl.inspectorUpdater", DeploymentInspectorUpdater::class.java)

        fun sync(project: Project): DeploymentInspectorUpdater {
            return project.messageBus.syncPublisher(TOPIC)
        }

        fun subscribe(project: Project, listener: DeploymentInspectorUpdater) {
            project.messageBus.connect(ParentDisposable.getInstance(project)).subscribe(TOPIC, listener)
        }

    }

}
