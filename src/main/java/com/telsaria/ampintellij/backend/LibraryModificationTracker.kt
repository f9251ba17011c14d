/*
 * A project service that counts root changes. Each rootsChanged event from the message bus raises
 * the modification count, so values cached against this tracker see a new count and are computed
 * again.
 */
package com.telsaria.ampintellij.backend

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootEvent
import com.intellij.openapi.roots.ModuleRootListener
import com.intellij.openapi.util.SimpleModificationTracker

/** Counts the changes of the project's roots and libraries: values cached against it are computed again after one. */
class LibraryModificationTracker(project: Project) : SimpleModificationTracker(), Disposable {
    init {
        // The connection is a child of this tracker, so disposing the tracker ends the
        // subscription; that is why dispose has nothing to do.
        project.messageBus.connect(this).subscribe(ModuleRootListener.TOPIC, object : ModuleRootListener {
            override fun rootsChanged(event: ModuleRootEvent) = incModificationCount()
        })
    }

    override fun dispose() {}

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LibraryModificationTracker = project.getService(LibraryModificationTracker::class.java)
    }
}
