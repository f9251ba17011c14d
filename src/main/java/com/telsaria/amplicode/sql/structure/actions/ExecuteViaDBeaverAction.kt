/*
 * An editor action that sends one SQL statement from the current file to DBeaver and puts the
 * result into the selected SqlEditorWithPreview. When DBeaver is not accessible, it shows setup
 * instructions instead. Otherwise, once a connection is ensured, it resolves statements with the
 * IDE's first execution option, takes the first chosen statement's console query text, and hands
 * it to DBeaverHelper. DBeaverHelper's callback then rebuilds the editor model from the result.
 */
package com.telsaria.amplicode.sql.structure.actions

import com.telsaria.ampjpb.USqlConsole
import com.telsaria.ampsbb.bean.navigation.editor
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.sql.Icons
import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.DBeaverSqlHelper
import com.telsaria.ampsbb.sql.query.askConnectionIfNeededInToolbar
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.intellij.codeInsight.hint.HintManager
import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.QueryActionBase
import com.intellij.database.console.JdbcConsoleProvider
import com.intellij.database.script.ScriptModel
import com.intellij.database.settings.DatabaseSettings
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Conditions
import com.intellij.util.containers.JBIterator

class ExecuteViaDBeaverAction : AnAction(
    SQLBundle.message("execute.via.dbeaver"),
    null, Icons.amplicodeExecute
) {
    override fun actionPerformed(e: AnActionEvent) {
        val editor = e.editor ?: return
        val project = e.project ?: return
        // Checked before anything else, so without DBeaver the user gets instructions rather than
        // a silent no-op.
        if (!DBeaverAccessible.accessible) {
            DBeaverInstructionHelper(project).showDBeaverInstruction()
            return
        }
        val virtualFile = editor.virtualFile
        if (virtualFile != null) {
            // The rest runs inside this callback, so each return@askConnectionIfNeededInToolbar
            // leaves only the callback, not actionPerformed.
            askConnectionIfNeededInToolbar(project, e) {
                // When no supported configurer exists, the safe call skips switching the file's
                // data source and execution continues.
                USqlConsole.supportedConfigurer?.changeDataSource(project, virtualFile)
                val execOptions = DatabaseSettings.getSettings().execOptions
                // An empty option list ends the run here.
                val option = execOptions.getOrNull(0) ?: return@askConnectionIfNeededInToolbar
                val info =
                    runReadAction {
                        QueryActionBase.getInfoClassic(e, option) {
                            HintManager.getInstance()
                                .showErrorHint(it, DatabaseBundle.message("hint.text.nothing.to.run"))
                        }
                    } ?: return@askConnectionIfNeededInToolbar
                JdbcConsoleProvider.chooseStatements(info, null, false) { model ->
                    val storage = ScriptModel.PStorage.newStorage()
                    val queries = JBIterator.from(model.statements().iterator())
                    // advance moves onto the first statement, so current returns it and only that
                    // first statement is executed.
                    queries.advance()
                    // A fresh storage is created for each run.
                    val consoleQuery: String = queries.current().consoleQuery(storage, Conditions.alwaysFalse())
                    // If no SqlEditorWithPreview is selected, the query is never sent to DBeaver.
                    val sqlEditor = SqlEditorWithPreview.getSelectedEditor(e.dataContext)
                    if (sqlEditor != null) {
                        DBeaverHelper.executeQuery(consoleQuery, project) { result ->
                            sqlEditor.updateModel(DBeaverSqlHelper.buildResultModel(result))
                        }
                    }
                }
            }
        }
    }
}
