/*
 * Runs the SQL statement that contains the caret. It scans the whole document with
 * SQL_QUERY_TEXT_REGEX and takes the first match whose range includes the caret offset. It then
 * makes sure a connection is chosen, executes the matched text, and pushes the built result model
 * into the selected editor's preview.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.DBeaverSqlHelper
import com.telsaria.ampsbb.sql.query.SQL_QUERY_TEXT_REGEX
import com.telsaria.ampsbb.sql.query.askConnectionIfNeeded
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint

/**
 * Executes the SQL query under the caret and shows the result in the SQL editor preview.
 */
class ExecuteSqlQueryAtCaretImpl : EditorActionHandler() {
    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
        // A null context, no selected preview editor, or an ultimate subscription all make the
        // handler a no-op.
        if (dataContext == null ||
                !isAvailable(dataContext)) {
            return
        }
        val text = editor.document.text
        // The range is first..last inclusive, so for a match at 0..9 a caret at offset 10, right
        // after the last character, does not select it.
        val result = SQL_QUERY_TEXT_REGEX.findAll(text).firstOrNull { it.range.contains(editor.caretModel.offset) }
        if (result == null) return
        val project: Project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val sqlEditor = SqlEditorWithPreview.getSelectedEditor(dataContext) ?: return
        // The connection popup is anchored at the caret's pixel position in the editor's content
        // component.
        val point = editor.visualPositionToXY(editor.caretModel.currentCaret.visualPosition)
        askConnectionIfNeeded(project, RelativePoint(editor.contentComponent, point)) {
            // The steps run as nested callbacks: the connection is settled first, then the query
            // runs, and the preview is updated with whatever executeQuery passes back.
            DBeaverHelper.executeQuery(result.value, project) {
                sqlEditor.updateModel(DBeaverSqlHelper.buildResultModel(it))
            }
        }
    }
}
