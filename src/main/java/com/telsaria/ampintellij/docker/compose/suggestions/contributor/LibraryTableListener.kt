/*
 * Project-level service that counts changes to the project library table so cached values
 * depending on it are invalidated. Its constructor waits until indexing ends and then registers
 * itself on the library table; from then on each add, rename or remove bumps the modification
 * count, and getInstance hands out the single per-project instance.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryTable
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.util.SimpleModificationTracker

@Service(Service.Level.PROJECT)
class LibraryTableListener(val project: Project) : SimpleModificationTracker(), LibraryTable.Listener {

    init {
        // Registration is deferred to smart mode, so table changes made before then do not raise
        // the count.
        DumbService.getInstance(project).runWhenSmart {
            val libraryTableMessageBus = LibraryTablesRegistrar.getInstance().getLibraryTable(project)
            libraryTableMessageBus.addListener(this)
        }
    }

    override fun afterLibraryAdded(newLibrary: Library) {
        incModificationCount()
    }

    override fun afterLibraryRenamed(library: Library, oldName: String?) {
        incModificationCount()
    }

    override fun afterLibraryRemoved(library: Library) {
        incModificationCount()
    }

    companion object {
        fun getInstance(project: Project): LibraryTableListener = project.service()
    }
}
