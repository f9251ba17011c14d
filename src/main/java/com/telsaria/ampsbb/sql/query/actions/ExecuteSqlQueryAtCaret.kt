/*
 * Gates the editor action that runs the SQL query at the caret, showing and enabling it only while
 * a SQL editor with preview is selected and the project has no ultimate subscription.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorAction

/**
 * Also checked in ExecuteSqlQueryAtCaretImpl.doExecute, so the handler does nothing whenever
 * update would hide the action.
 */
internal fun isAvailable(context: DataContext): Boolean {
    return SqlEditorWithPreview.getSelectedEditor(context) != null && !HProjectUtils.hasUltimateSubscription()
}

class ExecuteSqlQueryAtCaret : EditorAction(ExecuteSqlQueryAtCaretImpl()) {
    override fun update(editor: Editor, presentation: Presentation, dataContext: DataContext) {
        presentation.isEnabledAndVisible = isAvailable(dataContext)
    }
}
