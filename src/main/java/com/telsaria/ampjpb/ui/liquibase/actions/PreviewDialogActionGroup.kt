/*
 * Hides the whole preview dialog group, and so every action in it, unless the event's data context
 * carries a change log tree; its update runs on the EDT.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.ui.liquibase.ChangeLogPreviewDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class PreviewDialogActionGroup : DefaultActionGroup() {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabledAndVisible = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext) != null
    }
}
