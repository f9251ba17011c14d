/*
 * Project-view action that toggles whether a directory is in ApplicationPropertiesMarker's list of
 * marked folders. update hides the action unless there is both a project and a directory, and it
 * labels the action by the current marked state. actionPerformed flips that state, then notifies
 * FileStatusManager and refreshes ProjectView so the change shows.
 */
package com.telsaria.ampsbb.properties

import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.vcs.FileStatusManager
import com.intellij.openapi.vfs.VirtualFile

class MarkAsApplicationPropertiesAction : AnAction(
    "Toggle Mark as Spring Application Properties Folder",
    "",
    SpringIcons.RunConfiguration.springRunConfigurationIcon
) {

    /**
     * BGT lets update run off the UI thread; it only reads event data and the marker's state.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val (project, virtualFile) = context(e) ?: run {
            e.presentation.isEnabledAndVisible = false
            return
        }
        // Files are hidden here, even though mark would mark the file's parent folder instead.
        if (!virtualFile.isDirectory) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        e.presentation.text = buildString {
            // isMarked also counts marked ancestors, so a subfolder of a marked root, such as
            // src/config under a marked src, is offered Unmark.
            if (isMarked(virtualFile, project)) {
                append("Unmark as ")
            }
            append("Spring Application Properties Root")
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The isDirectory check is not repeated here; for a plain file, mark would mark its parent
        // folder.
        val (project, virtualFile) = context(e) ?: return

        toggleMarkedState(virtualFile, project)

        FileStatusManager.getInstance(project).fileStatusChanged(virtualFile)
        ProjectView.getInstance(project).refresh()
    }


    private fun isMarked(file: VirtualFile, project: Project): Boolean {
        return ApplicationPropertiesMarker.getInstance(project).isMarked(file)
    }

    private fun toggleMarkedState(file: VirtualFile, project: Project) {
        val marker = ApplicationPropertiesMarker.getInstance(project)
        val isMarked = marker.isMarked(file)
        if (isMarked) {
            // Unmarking removes the folder and every marked ancestor. The dialog appears only when
            // the topmost marked ancestor is not the folder itself, and Cancel leaves all marks
            // unchanged.
            marker.unmark(file) { ancestor ->
                MessageDialogBuilder.okCancel(
                    "Unmark Ancestor Folder",
                    "Would you like to unmark folder '${ancestor.path}'?"
                ).ask(project)
            }
        } else {
            marker.mark(file)
        }
    }

    private fun context(e: AnActionEvent): Context? {
        val project = e.project ?: return null
        val virtualFile = e.getData(PlatformDataKeys.VIRTUAL_FILE) ?: return null
        return Context(project, virtualFile)
    }

    private data class Context(val project: Project, val virtualFile: VirtualFile)
}
