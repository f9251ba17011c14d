/*
 * Reacts to libraries being added to the project and asks ComposeSuggestionService to check for
 * updated suggestions, merging bursts of additions into fewer checks.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.telsaria.ampintellij.ParentDisposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTable
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update

class ProjectLibraryListener(val project: Project) : LibraryTable.Listener {

    /**
     * Waits 1000 ms before it runs queued updates; the queue's lifetime is bound to the project's
     * ParentDisposable.
     */
    private val mergingQueue = MergingUpdateQueue(QUEUE_NAME, 1000, true, null, ParentDisposable.getInstance(project), null, true)

    override fun afterLibraryAdded(newLibrary: Library) {
        // Every update has the same identity, so several additions within one window merge into a
        // single checkAndNotifyUpdates call.
        mergingQueue.queue(object : Update("libraries.update") {
            override fun run() {
                ComposeSuggestionService.getInstance(project).checkAndNotifyUpdates()
            }
        })
    }

    companion object {
        private const val QUEUE_NAME = "ProjectLibraryListenerUpdateQueue"
    }
}
