/*
 * Edits a SpringDataSource's database properties through EditDataSourceDialog and persists the
 * result. run opens the dialog on the current properties, or on H2 defaults when there are none,
 * and offers all types plus UNKNOWN. On OK it assigns the new properties to the data source,
 * writes them and the driver dependency in one write command, and may then offer to update a
 * matching database connection. That last step happens only when the data source had properties
 * before the edit.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.H2DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder

class EditDataSourceHandler(
    private val dataSource: SpringDataSource
) {
    fun run() {
        val oldDbProperties = dataSource.dbProperties
        val project = dataSource.project
        val properties = oldDbProperties ?: H2DbProperties()
        val dialog = EditDataSourceDialog.create(
            project, properties, SpringBundle.message("datasource.edit.title"),
            DbType.allTypes(true) + DbType.UNKNOWN
        )
        if (dialog.showAndGet()) {
            // The new properties go onto the data source first, because the writer below receives
            // only the data source.
            val newDbProperties = dialog.getDbProperties().apply { dataSource.dbProperties = this }
            // Both writes run as one command with write access.
            WriteCommandAction.runWriteCommandAction(project) {
                val dataSourceWriter = DataSourceWriter.getInstance(project)
                dataSourceWriter.saveDataStoreProperties(
                    dataSource, DataSourceWriter.Options.DEFAULT, dataSource.propertySource
                )
                dataSourceWriter.updateDataSourceDriverDependency(dataSource)
            }
            if (oldDbProperties != null) {
                updateDbConnection(project, oldDbProperties, newDbProperties)
            }
        }
    }

    /**
     * Returns without asking in four cases: nothing changed, the type changed, there is no old
     * URL, or no connection exists for the old URL. For example, an H2 source whose URL changed
     * but whose type stayed the same leads to a yes/no prompt. A yes updates the connection found
     * by the old URL from the data source, which by now holds the new properties.
     */
    private fun updateDbConnection(project: Project, oldDbProperties: DbProperties, newDbProperties: DbProperties) {
        if (oldDbProperties == newDbProperties) {
            return
        }
        if (oldDbProperties.type != newDbProperties.type) {
            return
        }
        val oldUrl = oldDbProperties.url ?: return
        val dataStoreManager = DataStoreManagerExtension.getInstance()
        if (!dataStoreManager.isExistDbConnection(project, oldUrl)) {
            return
        }
        if (MessageDialogBuilder.yesNo(
                SpringBundle.message("datasource.update.db.connection.title"),
                SpringBundle.message("datasource.update.db.connection.message", dataSource.name, oldUrl)
            )
                .ask(project)
        ) {
            dataStoreManager.updateDbConnection(project, oldUrl, dataSource)
        }
    }
}
