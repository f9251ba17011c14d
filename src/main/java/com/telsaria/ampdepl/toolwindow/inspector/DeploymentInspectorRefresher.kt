/*
 * Defines a project message-bus topic. The companion refresh publishes on it, which calls refresh
 * on every current subscriber synchronously.
 */
package com.telsaria.ampdepl.toolwindow.inspector

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface DeploymentInspectorRefresher {

    fun refresh()

    companion object {

        @JvmField
        val TOPIC: Topic<DeploymentInspectorRefresher> =
                Topic.create("deploymentInspectorRefresher", DeploymentInspectorRefresher::class.java)

        fun refresh(project: Project) {
            project.messageBus.syncPublisher(TOPIC).refresh()
        }

    }

}
