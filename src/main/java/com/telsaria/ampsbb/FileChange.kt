/*
 * Pairs a virtual file with whether it was created, modified or deleted. It turns that into a
 * notification action labelled like "Foo.kt (modified)" that opens the file in an editor and
 * requests focus.
 */
package com.telsaria.ampsbb

import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileChange(
    val vFile: VirtualFile,
    val type: Type
) {
    enum class Type {
        CREATED,
        MODIFIED,
        DELETED
    }

    /**
     * The returned action is dumb-aware, so it stays usable while indexing is in progress.
     */
    fun createNotificationNavigateAction(project: Project): DumbAwareAction {
        return NotificationAction.create("${vFile.name} (${type.name.lowercase()})", null) { _: AnActionEvent ->
            OpenFileDescriptor(project, vFile).navigateInEditor(
                project, true
            )
        }
    }
}
