/*
 * Collects the paths of changed Java and Kotlin files through the VirtualFileChangesListener
 * callbacks, keeping them in changedFiles for subclasses to read. init empties the list,
 * isRelevant filters files by extension, and updateFile appends each event's path.
 */
package com.telsaria.ampsbb.listener

import com.intellij.openapi.externalSystem.autoimport.changes.vfs.VirtualFileChangesListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiManager
import java.util.Locale

abstract class JavaKotlinFileChangeListener(
    val project: Project
) : VirtualFileChangesListener {

    protected val psiManager = PsiManager.getInstance(project)
    protected val changedFiles = mutableListOf<String>()

    override fun init() {
        changedFiles.clear()
    }

    override fun isRelevant(file: VirtualFile, event: VFileEvent): Boolean {
        // A file without an extension is rejected. Lowercasing lets "Foo.KT" or "Foo.JAVA" match
        // the suffix checks.
        val ext = file.extension?.lowercase() ?: return false
        return ext.endsWith("java") || ext.endsWith("kt")
    }

    override fun updateFile(file: VirtualFile, event: VFileEvent) {
        // Duplicates are kept, so a file with two events appears twice until init clears the list.
        changedFiles += event.path
    }
}
