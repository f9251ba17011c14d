/*
 * Collects distinct file changes, each a virtual file paired with a change type, from either a
 * VirtualFile or a PsiElement, and later turns them into one information balloon. Each recorded
 * change becomes one notification action made by FileChange, ordered by file name and then by
 * type. The set of changes lives as long as this collector and is never cleared, so every
 * notification built reflects everything added so far.
 */
package com.telsaria.ampsbb

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

class ProjectChangesCollector {
    private val changes = mutableSetOf<FileChange>()

    fun addModified(vFile: VirtualFile) = addChange(vFile, FileChange.Type.MODIFIED)

    fun addModified(psiElement: PsiElement) = addChange(psiElement, FileChange.Type.MODIFIED)

    fun addCreated(vFile: VirtualFile) = addChange(vFile, FileChange.Type.CREATED)

    fun addCreated(psiElement: PsiElement) = addChange(psiElement, FileChange.Type.CREATED)

    fun addDeleted(vFile: VirtualFile) = addChange(vFile, FileChange.Type.DELETED)

    fun addDeleted(psiElement: PsiElement) = addChange(psiElement, FileChange.Type.DELETED)

    fun addChange(vFile: VirtualFile, type: FileChange.Type): Boolean {
        // Skips a pair that is already recorded and returns false, but the same file can still be
        // stored once per type, so MODIFIED and DELETED for one file are both kept.
        if (changes.any { it.vFile == vFile && it.type == type }) return false
        return changes.add(FileChange(vFile, type))
    }

    fun addChange(psiElement: PsiElement, type: FileChange.Type) {
        // Uses the original file so a PSI copy resolves to the real file; the non-null assertion
        // throws when that file has no virtual file, and the Boolean result of the call below is
        // discarded.
        val vFile = psiElement.containingFile.originalFile.virtualFile!!
        addChange(vFile, type)
    }

    fun createNotification(project: Project): Notification {
        val notification = HNotificationManager
            .getInstance(project).balloonGroup
            .createNotification("Project files are changed", "", NotificationType.INFORMATION)
        notification.setDropDownText("Changes")
        // Sorting by name then type means a.kt CREATED, a.kt DELETED, b.kt MODIFIED appear in that
        // order, whatever order they were added in.
        changes.asSequence()
            .sortedWith(changesComparator)
            .map { it.createNotificationNavigateAction(project) }
            .forEach {
                notification.addAction(it)
            }
        return notification
    }

    /**
     * Builds a fresh notification on every call, so calling this twice shows two balloons with the
     * same accumulated changes.
     */
    fun notify(project: Project) {
        this.createNotification(project).notify(project)
    }

    companion object {
        // Sorted by file name, then by change type
        private val changesComparator = compareBy<FileChange> { it.vFile.name }
            .thenBy { it.type }
    }


}
