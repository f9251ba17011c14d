/*
 * Manages custom DB connections stored in JpbDataSourceConfig.customDataSources. Create, edit and
 * delete each change that list, save or remove the connection's credentials through
 * DataSourceLoader, and then publish dataSourcesChanged on the project message bus. Publishing
 * comes last so that subscribers see the config and credentials already updated. Entries are
 * matched by id when editing or deleting and by exact URL in updateDbConnection and
 * isExistDbConnection.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.backend.ds.CustomDataSourceHandler
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.DataSourceInfo
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import javax.swing.Action

class JpaDataStoreManagerExtension : DataStoreManagerExtension {
    /**
     * Opens an empty editor. On OK it persists the entered store and returns it; on cancel it
     * returns null.
     */
    override fun createDataStore(project: Project): DataStore? {
        val dataStoreEditor = DbConnectionEditorDialog(project)
        return if (dataStoreEditor.showAndGet()) {
            dataStoreEditor.dataStore.also {
                saveDataStore(project, it)
            }
        } else null
    }

    /**
     * Same as above, but the editor is prefilled from the template store and its OK button reads
     * "Save".
     */
    override fun createDataStore(project: Project, templateDataStore: CustomDataStore, autofillDbName: Boolean): DataStore? {
        val dataStoreEditor = CreateDataStoreDialog(project, templateDataStore, autofillDbName)
        return if (dataStoreEditor.showAndGet()) {
            dataStoreEditor.dataStore.also {
                saveDataStore(project, it)
            }
        } else null
    }

    /**
     * Adds a new DataSourceInfo built from the store, so each call grows the list by one entry.
     */
    private fun saveDataStore(project: Project, dataStore: AbstractRdbmsStore) {
        val jpbDataSourceConfig = JpbDataSourceConfig.getInstance(project)
        jpbDataSourceConfig.customDataSources.add(DataSourceInfo(dataStore))
        DataSourceLoader.getInstance(project).saveCredentials(dataStore)
        project.messageBus.syncPublisher(CustomDataSourceHandler.TOPIC).dataSourcesChanged()
    }

    /**
     * Edits happen in the dialog. Nothing is written unless the user confirms with OK.
     */
    override fun editDataStore(project: Project, dataStore: CustomDataStore) {
        val dataStoreEditor = DbConnectionEditorDialog(project, dataStore)

        if (dataStoreEditor.showAndGet()) {
            val jpbDataSourceConfig = JpbDataSourceConfig.getInstance(project)

            // A connection missing from the config at this point fails with IllegalStateException
            // rather than being re-added.
            val foundDataSourceInfo = jpbDataSourceConfig.customDataSources
                .find { it.id == dataStore.id }
                ?: throw IllegalStateException("Custom DB connection with id '${dataStore.id}' not found")
            val editedDataStore = dataStoreEditor.dataStore

            // Overwrites the existing entry in place, keeping its position in the list.
            foundDataSourceInfo.copyFrom(editedDataStore)
            DataSourceLoader.getInstance(project).saveCredentials(dataStore)
            project.messageBus.syncPublisher(CustomDataSourceHandler.TOPIC).dataSourcesChanged()
        }
    }

    /**
     * Asks for confirmation first. Answering No or closing the dialog leaves everything unchanged.
     */
    override fun deleteDataStore(project: Project, dataStore: CustomDataStore) {
        val toDelete = Messages.showYesNoDialog(
            project,
            DbDriversBundle.message("delete.db.connection", dataStore.name),
            "Delete",
            Messages.getQuestionIcon()
        ) == Messages.YES
        if (toDelete) {
            val jpbDataSourceConfig = JpbDataSourceConfig.getInstance(project)
            // removeIf drops every entry with this id, not just the first.
            jpbDataSourceConfig.customDataSources.removeIf { it.id == dataStore.id }
            DataSourceLoader.getInstance(project).removeCredentials(dataStore)
            project.messageBus.syncPublisher(CustomDataSourceHandler.TOPIC).dataSourcesChanged()

            HNotificationManager.getInstance(project)
                .showNotification(DbDriversBundle.message("db.connection.was.deleted", dataStore.name))
        }
    }

    override fun applyInitialCredentials(project: Project, dbProperties: Array<DbProperties>) {
        // Nothing to apply
    }

    /**
     * Finds the first entry whose URL equals oldUrl exactly. If none matches, it returns without
     * saving, publishing or notifying.
     */
    override fun updateDbConnection(project: Project, oldUrl: String, newDataStore: AbstractRdbmsStore) {
        val jpbDataSourceConfig = JpbDataSourceConfig.getInstance(project)
        val foundDataSourceInfo = jpbDataSourceConfig.customDataSources
            .find { it.url == oldUrl }
            ?: return

        // The connection object is built from the matched entry before the entry takes the new
        // values. Its dbProperties are then set from the new store so the saved credentials match
        // it.
        val dbConnection = CustomDataStore(project, foundDataSourceInfo)

        foundDataSourceInfo.copyFrom(newDataStore)
        dbConnection.dbProperties = newDataStore.dbProperties

        DataSourceLoader.getInstance(project).saveCredentials(dbConnection)
        project.messageBus.syncPublisher(CustomDataSourceHandler.TOPIC).dataSourcesChanged()

        // The notification's action opens the edit dialog for this connection and expires the
        // notification once used.
        val openDbConnectionAction = NotificationAction.createSimpleExpiring(DbDriversBundle.message("open.db.connection")) {
            editDataStore(project, dbConnection)
        }
        HNotificationManager.getInstance(project).showNotification(
            null, null,
            DbDriversBundle.message("db.connection.updated", dbConnection.name),
            NotificationType.INFORMATION, true, openDbConnectionAction
        )
    }

    /**
     * True if any stored entry has exactly this URL. Comparison is plain string equality.
     */
    override fun isExistDbConnection(project: Project, url: String): Boolean = JpbDataSourceConfig.getInstance(project).customDataSources.any { it.url == url }

    /**
     * Same editor with "Save" on the OK button. autofillDbName defaults to true.
     */
    class CreateDataStoreDialog(project: Project, selectedDataStore: CustomDataStore?, autofillDbName: Boolean? = true) : DbConnectionEditorDialog(project, selectedDataStore, autofillDbName) {
        init {
            myOKAction.putValue(Action.NAME, "Save")
        }
    }
}
