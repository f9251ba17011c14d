/*
 * Action that forwards its invocation to another registered action, looked up by id. It passes a
 * wrapped event whose data context is the original one, except that a missing editor is filled in
 * from the project's selected text editor.
 */
package com.telsaria.ampjpb.enp

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.NlsActions
import javax.swing.Icon

open class EditorHeaderDelegateAction(private val actionId: String, @NlsActions.ActionText actionText: String, icon: Icon)
    : AnAction(actionText, null, icon) {

    override fun actionPerformed(e: AnActionEvent) {
        val event = AnActionEvent.createFromDataContext(e.place, e.presentation) { dataId ->
            val result = e.dataContext.getData(dataId)

            // Fall back to the project's selected text editor when the context has none
            if (result == null && CommonDataKeys.EDITOR.name == dataId) {
                CommonDataKeys.PROJECT.getData(e.dataContext)?.let {
                    FileEditorManager.getInstance(it).selectedTextEditor
                }
            } else result
        }
        // The target action receives the rebuilt event, so it sees the fallback editor and shares
        // this event's place and presentation.
        ActionManager.getInstance().getAction(actionId).actionPerformed(event)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
