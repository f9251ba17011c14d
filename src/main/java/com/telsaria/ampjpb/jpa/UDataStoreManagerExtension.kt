/*
 * Connects the plugin's data store model to the IDE's database data sources, so that creating,
 * editing, deleting, supplying credentials for and re-pointing a store all act on the project's
 * DataSourceStorage and the IDE's data source manager dialog. Creation takes a snapshot of the
 * storage's data sources, runs the dialog, and turns whatever appeared afterwards into data
 * stores. Opening the dialog, updating a source and deleting one each end by publishing
 * dataSourcesChanged on the CustomDataSourceHandler topic. Sources are matched to stores by
 * isSame, by URL plus user, or by URL alone, depending on the operation.
 */
package com.telsaria.ampjpb.jpa

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.backend.ds.CustomDataSourceHandler
import com.telsaria.ampjpb.db.DataStoreUtils
import com.telsaria.ampjpb.db.isSame
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.intellij.database.actions.DbDeleteProvider
import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.psi.DbDataSourceImpl
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbPsiFacadeImpl
import com.intellij.database.view.DatabaseNodeWrappingService
import com.intellij.database.view.DatabaseView
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class UDataStoreManagerExtension() : DataStoreManagerExtension {
    override fun createDataStore(project: Project): DataStore? {
        // Opens the dialog with no selection; the result is the first data store derived from a
        // data source added while it was open, or null if none was added.
        return createDataStoreWithResult(project) {
            showDataSourceDialog(project, null)
        }
    }

    /**
     * Builds an unsaved local data source from the template's type, name, URL and user, then wraps
     * it as a PSI element and preselects it in the dialog; autofillDbName is not read here.
     */
    override fun createDataStore(project: Project, templateDataStore: CustomDataStore, autofillDbName: Boolean): DataStore? {
        val dbProperties = templateDataStore.dbProperties
        val type = dbProperties.type
        val ideaDs = DataStoreUtils.createLocalDataSource(type)
        ideaDs.setName(templateDataStore.name)
        ideaDs.url = dbProperties.url
        ideaDs.username = dbProperties.user
        ideaDs.passwordStorage
        val dbPsiFacade = DbPsiFacade.getInstance(project) as DbPsiFacadeImpl
        val dataSourceManager = LocalDataSourceManager.getInstance(project)
        val newElement = dbPsiFacade.createDataSourceWrapperElement(ideaDs, dataSourceManager)

        return createDataStoreWithResult(project) { showDataSourceDialog(project, newElement) }
    }

    /**
     * The diff is taken as soon as createAction returns, so this needs the action to block until
     * the dialog closes. Example: storage holds ids A and B before and A, B and C after, so only C
     * is converted; if C yields several data stores, the first one is returned.
     */
    private fun createDataStoreWithResult(project: Project, createAction: () -> Unit): DataStore? {
        val oldDataSources = DataSourceStorage.getProjectStorage(project).dataSources

        createAction()

        // data sources added while the action was running
        val currDataSources = DataSourceStorage.getProjectStorage(project).dataSources
        // Sources are compared by uniqueId, so a source that already existed and was only edited
        // is not counted as new, and removed sources are ignored.
        val newDataSources = currDataSources.filter { currDs -> oldDataSources.none { oldDs -> oldDs.uniqueId == currDs.uniqueId } }
        val createdDataStores = newDataSources.flatMap { DataStoreUtils.createDataStores(project, it) }

        return createdDataStores.firstOrNull()
    }

    override fun editDataStore(project: Project, dataStore: CustomDataStore) {
        // If no source matches the store, the dialog opens with no selection.
        val ideaDs = DataSourceStorage.getProjectStorage(project).dataSources.firstOrNull { it.isSame(dataStore) }
        showDataSourceDialog(project, ideaDs)
    }

    private fun showDataSourceDialog(project: Project, selection: Any?) {
        // dataSourcesChanged is published after the dialog returns, whether or not anything
        // changed.
        DataSourceManagerDialog.showDialog(DbPsiFacade.getInstance(project),
                selection, null)
        (project.getMessageBus().syncPublisher(CustomDataSourceHandler.TOPIC) as CustomDataSourceHandler).dataSourcesChanged()
    }

    override fun deleteDataStore(project: Project, dataStore: CustomDataStore) {
        // The lambda runs only once the element has been found and selected in the database view;
        // the delete provider gets its context data from the view's panel.
        deleteDataStore(project, dataStore) { foundDbElement, databaseView ->
            val deleteProvider = DbDeleteProvider.getDeleteProvider(listOf(foundDbElement))
            deleteProvider?.deleteElement { dataId -> databaseView.panelIfAny?.getData(dataId) }
        }
    }

    /**
     * Prompts only for sources that match both URL and user, whose password is not stored
     * persistently, and whose resolved password is null or blank. The entered password goes into
     * the DbProperties entry, not the IDE source, and cancelling leaves that entry unchanged.
     */
    override fun applyInitialCredentials(project: Project, dbProperties: Array<DbProperties>) {
        // Skips null entries that the Java array may hold.
        for (dbProperty in dbProperties.filterNotNull()) {
            val ideaDataSource = DataSourceStorage.getProjectStorage(project).dataSources.find {
                it.url == dbProperty.url &&
                        it.username == dbProperty.user
            }
            if (ideaDataSource != null) {
                val passwordStorage = ideaDataSource.passwordStorage
                if (passwordStorage == LocalDataSource.Storage.PERSIST) continue

                val password = DataStoreUtils.getDataSourcePassword(ideaDataSource)
                val passwordAsString = password?.toString()
                if (passwordAsString.isNullOrBlank()) {
                    val credentialsDialog = CredentialsDialog(project, ideaDataSource)
                    val shouldApplyConfig = credentialsDialog.showAndGet()
                    if (shouldApplyConfig) {
                        dbProperty.setPassword(credentialsDialog.getPassword())
                    }
                }
            }
        }
    }

    /**
     * Matches by the old URL alone, so when several sources share that URL the first one is
     * updated; if none matches, nothing changes and no notification is shown.
     */
    override fun updateDbConnection(project: Project, oldUrl: String, newDataStore: AbstractRdbmsStore) {
        val ideaDs = DataSourceStorage.getProjectStorage(project).dataSources.find { it.url == oldUrl }
                ?: return

        val dbProperties = newDataStore.dbProperties
        ideaDs.username = dbProperties.user
        ideaDs.url = dbProperties.url
        // Saves the new URL and user before listeners are notified.
        DataSourceStorage.getProjectStorage(project).updateDataSource(ideaDs)

        (project.getMessageBus().syncPublisher(CustomDataSourceHandler.TOPIC) as CustomDataSourceHandler).dataSourcesChanged()

        // This expiring action reopens the dialog on the updated source and can be used only once.
        val openDbConnectionAction = NotificationAction.createSimpleExpiring(DbDriversBundle.message("open.db.connection")) {
            showDataSourceDialog(project, ideaDs)
        }

        HNotificationManager
                .getInstance(project)
                .showNotification(
                        null,
                        null,
                        DbDriversBundle.message("db.connection.updated", ideaDs.name),
                        NotificationType.INFORMATION,
                        true,
                        openDbConnectionAction)
    }

    /**
     * URLs are compared as exact strings.
     */
    override fun isExistDbConnection(project: Project, url: String): Boolean {
        return DataSourceStorage.getProjectStorage(project).dataSources.any { it.url == url }
    }

    /**
     * Returns silently when no matching source exists or when the database view is not a
     * DataProvider, which the delete provider needs for context data.
     */
    private fun deleteDataStore(project: Project, dataStore: CustomDataStore, deleteAction: (DbDataSourceImpl, DatabaseView) -> Unit) {
        val foundDbElement = DbPsiFacade.getInstance(project).dataSources
                .filterIsInstance<DbDataSourceImpl>()
                .firstOrNull { (it.delegate as? AbstractDataSource)?.isSame(dataStore) ?: false }
                ?: return


        val databaseView = DatabaseView.getDatabaseView(project)
        if (databaseView !is DataProvider) {
            return
        }

        val databaseNodeWrappingService = project.getService(DatabaseNodeWrappingService::class.java)
        // Maps the PSI element to the node shown in the view's tree, so that node can be selected.
        val node = databaseNodeWrappingService.unwrap(foundDbElement as PsiElement)

        // Selection is asynchronous, and deletion waits for it so the delete provider acts on the
        // selected node.
        val promise = databaseView.selectNode(node)
        promise.onSuccess {
            // Runs the deletion and the change notice later on the event dispatch thread; if
            // selection fails, nothing is deleted.
            ApplicationManager.getApplication().invokeLater {
                deleteAction(foundDbElement, databaseView)
                (project.getMessageBus().syncPublisher(CustomDataSourceHandler.TOPIC) as CustomDataSourceHandler).dataSourcesChanged()
            }
        }
    }
}
