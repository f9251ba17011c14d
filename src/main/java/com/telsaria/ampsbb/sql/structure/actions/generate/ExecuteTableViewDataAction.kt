/*
 * Adds a table-node action that builds a `SELECT *` query for the chosen table, writes it to a
 * scratch file and opens that file in a right split tab. It then runs the query and shows the
 * result in the file's preview editor. The action stops silently at the first missing piece: the
 * node, RDBMS store, connection, schema model, scratch file or open editor. `getSchema` finds the
 * schema by scanning the cached database model for a table with a matching name.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.dbeaver.schema.model.Table
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.telsaria.ampsbb.sql.msg.SQLBundle.message
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.DBeaverSqlHelper
import com.telsaria.ampsbb.sql.query.createScratchFile
import com.telsaria.ampsbb.sql.query.openInRightSplitTab
import com.telsaria.ampsbb.sql.schema.DatasourceSchemaStorage
import com.telsaria.ampsbb.sql.structure.TableSection
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import java.awt.EventQueue

class ExecuteTableViewDataAction : JpbProjectAction(
    text = message("action.com.telsaria.ampsbb.sql.structure.actions.generate.ExecuteTableViewDataAction.text"),
    description = message("action.com.telsaria.ampsbb.sql.structure.actions.generate.ExecuteTableViewDataAction.description"),
    icon = JpaIcons.DATA_VIEW
) {

    /**
     * The action is shown and enabled only while the event's node is a `TableSection`, the same
     * check `doActionPerformed` repeats.
     */
    override fun update(event: AnActionEvent) = with(event.presentation) {
        isEnabledAndVisible = event.node() is TableSection
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Update runs on a background thread, so `update` must not touch UI state beyond the
        // presentation.
        return ActionUpdateThread.BGT
    }

    override fun doActionPerformed(event: AnActionEvent, project: Project) {
        val section = event.node() as? TableSection ?: return
        val store = section.dataStore as? AbstractRdbmsStore ?: return
        val connection = store
            .dbProperties
            .getDbeaverCompatibleConnection()
            ?: return
        val table = section.table
        val schema = getSchema(project, table, connection)
            ?: return
        // A schema `public` and table `orders` give `SELECT * FROM public.orders;`. A schema with
        // a null name gives `SELECT * FROM orders;`.
        val sql = """SELECT * FROM ${schema.name?.let { "$it." } ?: ""}${table.name};"""
        val file = createScratchFile(sql) ?: return
        openInRightSplitTab(project, file)
        // The lookup runs after the UI events already queued, so the tab opened above can exist
        // first. If no editor is found, the query is never executed.
        EventQueue.invokeLater {
            val sqlEditorWithPreview = SqlEditorWithPreview.findOpenEditor(project, file) ?: return@invokeLater
            DBeaverHelper.executeQuery(sql, project) {
                sqlEditorWithPreview.updateModel(DBeaverSqlHelper.buildResultModel(it))
            }
        }
    }

    private fun getSchema(
        project: Project,
        table: Table,
        connection: DbExecutableConnection
    ): Schema? {
        val schemaStorage = DatasourceSchemaStorage.getInstance(project)
        val dbModel = schemaStorage.getDbModel(connection) ?: return null
        // Returns the first schema, across all model entries, that holds a table with the same
        // name. If several schemas share that name, the earliest wins. Returns null when none
        // match.
        return dbModel
            .asSequence()
            .flatMap { it.schemas }
            .find { schema -> schema
                .tables
                .map(Table::name)
                .any { it == table.name}
            }
    }

    /**
     * A disposed project counts as incorrect.
     */
    override fun isIncorrectProject(project: Project, event: AnActionEvent): Boolean = project.isDisposed

    override fun skipLicenseCheck(): Boolean = true
}
