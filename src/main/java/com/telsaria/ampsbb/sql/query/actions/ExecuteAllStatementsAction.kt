/*
 * Reads the whole document of the selected SqlEditorWithPreview, runs it with
 * DBeaverHelper.executeQuery and passes the returned result through buildResultModel into that
 * editor's result pane. The action is shown and enabled only where isAvailable accepts the data
 * context, and its update runs on a background thread. isIncorrectProject is true for a disposed
 * project.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.DBeaverSqlHelper
import com.telsaria.ampsbb.sql.query.askConnectionIfNeededInToolbar
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

/**
 * Runs the whole text of the selected SQL editor through DBeaver and shows the result below it;
 * the editor header's toolbar holds it.
 */
class ExecuteAllStatementsAction :
        JpbProjectAction(SQLBundle.message("action.com.telsaria.ampsbb.sql.query.actions.ExecuteAllStatementsAction.text"),
                AllIcons.Actions.Execute) {

    override fun customUpdate(e: AnActionEvent, project: Project) {
        e.presentation.isEnabledAndVisible = isAvailable(e.dataContext)
    }

    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // Without access, showDBeaverInstruction is called instead and nothing runs.
        if (!DBeaverAccessible.accessible) {
            DBeaverInstructionHelper(project).showDBeaverInstruction()
            return
        }
        val sqlEditor = SqlEditorWithPreview.getSelectedEditor(e.dataContext) ?: return
        // The text is read at once, so the statements that run are the document's text when the
        // action fired, not its text after the connection was chosen.
        val sql = sqlEditor.editor.document.text
        askConnectionIfNeededInToolbar(project, e) {
            DBeaverHelper.executeQuery(sql, project) {
                sqlEditor.updateModel(DBeaverSqlHelper.buildResultModel(it))
            }
        }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
