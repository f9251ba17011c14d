/*
 * Sends tree refresh and selection requests over the project message bus to listeners subscribed
 * to TOPIC. syncPublisher delivers them on the calling thread before returning.
 */
package com.telsaria.ampdepl.structurepanel

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.messages.Topic

interface DeploymentTreeRefresher {

    fun refreshTree()

    fun selectInTree(element: PsiElement, refreshTree: Boolean)

    companion object {
        val TOPIC = Topic<DeploymentTreeRefresher>("DeploymentTreeRefresher", DeploymentTreeRefresher::class.java, Topic.BroadcastDirection.TO_CHILDREN)

        fun refreshTree(project: Project) {
            project.messageBus.syncPublisher(TOPIC).refreshTree()
        }

        // Selecting also refreshes unless the caller passes false.
        fun selectInTree(element: PsiElement, refreshTree: Boolean = true) {
            element.project.messageBus.syncPublisher(TOPIC).selectInTree(element, refreshTree)
        }
    }
}
