package com.telsaria.ampsbb.properties

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
@State(
    name = "MarkedApplicationProperties",
    storages = [Storage("../amplicode.xml")]
)
class ApplicationPropertiesMarker : SimplePersistentStateComponent<ApplicationPropertiesMarker.State>(State()) {

    companion object {
        fun getInstance(project: Project): ApplicationPropertiesMarker {
            return project.service()
        }
    }

    /**
     * Only folders are stored: a plain file marks its parent folder, and a file with no parent
     * marks nothing. Marking an already marked folder adds its url again.
     */
    fun mark(virtualFile: VirtualFile) {
        if (!virtualFile.isDirectory) {
            val parent = virtualFile.parent
            if (parent != null) {
                mark(parent)
            }
            return
        }

        state.files.add(virtualFile.url)
    }

    /**
     * Remove the specified folder and all its marked ancestors from the 'app properties' list.
     * If the "topmost" marked ancestor is not the folder itself, ask user:
     * * if user confirms, remove the folder and its marked ancestors.
     * * or if user declines, don't remove anything.
     */
    fun unmark(virtualFile: VirtualFile, askUnmarkGrandAncestor: (VirtualFile) -> Boolean) {
        val ancestors = markedDirs.filter { it.isNonStrictAncestorOf(virtualFile) }.toList()
        if (ancestors.isEmpty()) {
            return
        }
        // Every entry is an ancestor of the same file, so they form one chain and the reduce keeps
        // the topmost one. A single entry is returned as is.
        val grandAncestor = ancestors.reduce { l, r ->
            when {
                l.isNonStrictAncestorOf(r) -> l
                r.isNonStrictAncestorOf(l) -> r
                else -> l // not expected: all of them are ancestors of the same file
            }
        }
        // Unmarking a marked folder itself needs no confirmation; if the topmost mark sits above
        // it, the callback decides, and a false answer leaves every mark in place.
        if (grandAncestor != virtualFile && !askUnmarkGrandAncestor(grandAncestor)) {
            return
        }
        // All marked ancestors go, not just the nearest one, so that the file is no longer marked
        // afterwards.
        state.files.removeAll(ancestors.map { it.url })
    }

    fun isMarked(virtualFile: VirtualFile): Boolean {
        return markedDirs.any { it.isNonStrictAncestorOf(virtualFile) }
    }


    /**
     * @return a sequence of marked folders. It may be empty
     */
    private val markedDirs: Sequence<VirtualFile>
        get() = state.files.asSequence()
            .mapNotNull(VfsUtil::convertToURL)
            .mapNotNull(VfsUtil::findFileByURL)
            .filter(VirtualFile::isDirectory)


    private fun VirtualFile.isNonStrictAncestorOf(other: VirtualFile): Boolean = VfsUtil.isAncestor(this, other, false)


    class State : BaseState {

        constructor() : super() {}
        // The list is copied, so later changes to the caller's collection do not reach the state.
        constructor(files: Collection<String>) : super() {
            this.files = files.toMutableList()
        }

        var files: MutableList<String> by list()
    }
}
