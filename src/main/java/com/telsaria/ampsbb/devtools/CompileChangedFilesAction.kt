/*
 * An editor action that compiles the files the project's DevtoolsManager has recorded as changed,
 * then empties that record. Its update method only sets the icon and label.
 */
package com.telsaria.ampsbb.devtools

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class CompileChangedFilesAction : AnAction() {

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        presentation.icon = AllIcons.Actions.Compile
        presentation.text = "Compile Changed Files"
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val devtoolsManager = DevtoolsManager.getInstance(project)
        val changedFilesContainer = devtoolsManager.changedFilesContainer
        // Pointers whose element no longer resolves give null and are skipped, so only files that
        // still exist are compiled.
        val files = changedFilesContainer.filePointers.mapNotNull { it.element }
        devtoolsManager.compileFiles(files)
        // The record is cleared after compiling so the same files are not offered again.
        changedFilesContainer.clear()
    }

    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
