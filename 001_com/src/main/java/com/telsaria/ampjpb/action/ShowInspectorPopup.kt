package com.telsaria.ampjpb.action

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project

/**
 * Opens the inspector popup for the selected text editor. It does nothing unless that editor is an
 * EditorImpl.
 */
class ShowInspectorPopup : JpbProjectAction(), DumbAware {

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Update runs on a background thread, per ActionUpdateThread.BGT.
        return ActionUpdateThread.BGT
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val editor = FileEditorManager.getInstance(project).selectedTextEditor
        val editorImpl = editor as? EditorImpl ?: return
        showInspectorPopup(editorImpl, project)
    }

    companion object {
        const val PLACE = "ProModePopup"
        const val ID = "ShowInspectorPopup"
    }
}
