/*
 * Base for actions that ask DBeaver to generate an SQL query for the selected table and open the
 * result in a scratch file. Data flows from the table node to its relational store, then to a
 * DBeaver-compatible connection, and then to the stored schema model. If any of these is missing,
 * the action ends silently. Subclasses choose the kind of query through the generator id given to
 * the constructor, whose textId is sent in the request.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.dbeaver.query.model.GenerateSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection
import com.telsaria.ampsbb.dbeaver.schema.model.Schema
import com.telsaria.ampsbb.dbeaver.schema.model.Table
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.createScratchFile
import com.telsaria.ampsbb.sql.query.openInRightSplitTab
import com.telsaria.ampsbb.sql.schema.DatasourceSchemaStorage
import com.telsaria.ampsbb.sql.structure.TableSection
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.project.Project

abstract class AbstractTableQueryGenerateAction(private val generatorId: QueryGenerateId) :
    JpbProjectAction() {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val tableSection = e.node() as? TableSection ?: return
        val dataStore = tableSection.dataStore as? AbstractRdbmsStore ?: return
        val dbProperties = dataStore.dbProperties
        val dbConnection = dbProperties.getDbeaverCompatibleConnection() ?: return
        // The schema name comes from the stored model for this connection, not from the node; see
        // getSchema.
        val schema = getSchema(project, tableSection.table, dbConnection) ?: return
        val generatedSql = GenerateSQLQueryRequest(
            dataSourceUrl = dbConnection.url,
            user = dbConnection.user,
            schema = schema.name,
            table = tableSection.table.name,
            generatorId = generatorId.textId
        )
        // The file is created and opened inside invokeLater, so the UI work runs on the UI thread.
        // If createScratchFile returns null, nothing is opened.
        DBeaverHelper.generateSqlQuery(project, generatedSql) { body ->
            invokeLater {
                val scratchFile = createScratchFile(body) ?: return@invokeLater
                openInRightSplitTab(project, scratchFile)
            }
        }
    }

    // Finds the first schema that contains a table with the same name
    private fun getSchema(project: Project, table: Table, connection: DbExecutableConnection): Schema? {
        // Returns null when no model is stored for the connection or no schema holds the name.
        // Matching is by table name only, so if two schemas both hold a table named "users", the
        // first in model order is used.
        return (DatasourceSchemaStorage.getInstance(project).getDbModel(connection)
            ?.asSequence()
            ?.flatMap { it.schemas }
            ?.firstOrNull { it.tables.any { it.name == table.name } })
    }

    /**
     * Enabled and visible only on table nodes. This check looks at nothing but the node type.
     */
    override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(e.node() is TableSection)
    }

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    /**
     * A disposed project stops the action before it runs.
     */
    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed
}
