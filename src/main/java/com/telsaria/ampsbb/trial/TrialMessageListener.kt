/*
 * Declares a project message-bus topic for banner link clicks, and syncPublisher returns a
 * publisher that forwards each call to subscribers synchronously.
 */
package com.telsaria.ampsbb.trial

import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface TrialMessageListener {
    fun onUpdateClick()
    fun onVisitPageClick()

    companion object {
        val TOPIC: Topic<TrialMessageListener> = Topic("TrialMessageListener", TrialMessageListener::class.java)

        fun syncPublisher(project: Project): TrialMessageListener = project.messageBus.syncPublisher(TOPIC)
    }
}
