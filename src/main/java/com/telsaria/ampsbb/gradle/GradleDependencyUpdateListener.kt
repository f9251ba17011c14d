/*
 * Reacts to finished Gradle project imports by publishing a tree-structure update and then a
 * sync-finished event on the project message bus. Only Gradle resolve tasks are handled. The work
 * waits for indexing to end, then runs on a pooled thread after a pause. Disposal is rechecked
 * before each publish because the project can close during the wait.
 */
package com.telsaria.ampsbb.gradle

import com.telsaria.ampsbb.listener.ProjectSyncListener
import com.telsaria.ampsbb.structure.TreeStructureListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskType
import com.intellij.openapi.project.DumbService
import org.jetbrains.plugins.gradle.util.GradleConstants

class GradleDependencyUpdateListener : ExternalSystemTaskNotificationListener {

    override fun onEnd(id: ExternalSystemTaskId) {
        if (id.projectSystemId == GradleConstants.SYSTEM_ID && id.type == ExternalSystemTaskType.RESOLVE_PROJECT) {
            val project = id.findProject() ?: return
            if (project.isDisposed) {
                return
            }
            // smartInvokeLater defers until indexing ends, and the pooled thread keeps the
            // five-second sleep off the UI thread.
            DumbService.getInstance(project).smartInvokeLater {
                ApplicationManager.getApplication().executeOnPooledThread {
                    Thread.sleep(5000)
                    if (project.isDisposed) {
                        return@executeOnPooledThread
                    }
                    // syncPublisher calls subscribers synchronously, so the structure update
                    // finishes before afterSync is sent.
                    val treeStructureListener =
                        project.messageBus.syncPublisher(TreeStructureListener.TOPIC)
                    treeStructureListener.updateStructure()

                    if (project.isDisposed) {
                        return@executeOnPooledThread
                    }
                    val projectSyncListener =
                        project.messageBus.syncPublisher(ProjectSyncListener.TOPIC)
                    projectSyncListener.afterSync()
                }
            }

        }
    }
}
