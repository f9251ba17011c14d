/*
 * Shows a single information balloon announcing files that were created or modified, with one
 * action per file that opens it in the editor. Created files arrive as PSI elements and are first
 * reduced to their virtual files; modified files arrive already as virtual files. Both paths share
 * one builder that chooses the title wording and stays silent when the list is empty.
 */
package com.telsaria.ampsbb

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

object SpringBuddyNotifications {

    fun showCreatedFilesNotification(project: Project, psiElements: Collection<PsiElement>) {
        // An element whose containing file cannot be read, or that has no virtual file, is
        // dropped, and duplicates are not removed, so two elements in one file give two actions.
        val vFiles = psiElements
            .asSequence()
            .mapNotNull { runCatching { it.containingFile }.getOrNull() }
            .mapNotNull { it.virtualFile }
            .toList()
        showFilesNotification(project, "created", vFiles)
    }

    fun showModifiedFilesNotification(project: Project, vFiles: Collection<VirtualFile>) =
        showFilesNotification(project, "modified", vFiles)

    private fun showFilesNotification(project: Project, actionName: String, vFiles: Collection<VirtualFile>) {
        // An empty list, including one left empty after filtering, shows nothing at all.
        if (vFiles.isEmpty()) {
            return
        }
        // Chooses the singular title only for exactly one file: for 3 files the title reads "3
        // files created".
        val title = if (vFiles.size == 1) {
            "1 file $actionName"
        } else {
            "${vFiles.size} files $actionName"
        }
        val notification = HNotificationManager.getInstance(project).balloonGroup
            .createNotification(title, "", NotificationType.INFORMATION)

        val actions = vFiles
            .map {
                // Each action is named after the file and opens it with focus requested in the
                // editor.
                NotificationAction.create(it.name, null) { _ ->
                    OpenFileDescriptor(project, it).navigateInEditor(project, true)
                }
            }
        notification.addActions(actions)

        notification.notify(project)
    }
}
