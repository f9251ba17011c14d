/*
 * Notifies the StructureViewUpdateTrigger topic after bulk virtual-file changes and again when
 * indexing ends.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

import java.util.ArrayList

class StructureUpdateListener(val project: Project) : BulkFileListener, DumbService.DumbModeListener {

    override fun after(events: List<VFileEvent>) {
        update(events)
    }

    /**
     * Leaving dumb mode publishes an empty event list.
     */
    override fun exitDumbMode() {
        update()
    }

    private fun update(events: List<VFileEvent> = ArrayList()) {
        val messageBus = project.messageBus
        // A sync publisher calls every subscriber on the current thread before update returns.
        val syncPublisher = messageBus.syncPublisher(StructureViewUpdateTrigger.TOPIC)
        syncPublisher.update(events)
    }
}
