/*
 * Turns each connection reported by ConnectionService into an unsaved CustomDataStore candidate
 * and passes the candidates to DBeaverConnectionsDialog for the user to pick one. If
 * DBeaverAccessible reports no access, it shows a notification dialog instead and does nothing
 * else.
 */
package com.telsaria.ampsbb.sql.structure.actions

import com.telsaria.ampjpb.action.creation.ds.CreateCustomDsAction
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.connection.ConnectionService
import com.telsaria.ampsbb.dbeaver.connection.model.DatasourceInfo
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.UUID

class CreateDatasourceFromDBeaverAction : CreateCustomDsAction() {

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        if (!DBeaverAccessible.accessible) {
            val dialog = NoDBeaverConnectionNotificationDialog(project)
            dialog.show()

            return
        }

        val connectionService = ApplicationManager.getApplication().getService(ConnectionService::class.java)
        // runBlocking holds the calling thread until the IO-dispatched lookup returns, so the
        // dialog below opens only with the complete list.
        val connectionInfos: List<DatasourceInfo> = runBlocking {
            withContext(Dispatchers.IO) { connectionService.getAvailableConnections() }
        }

        val dataStores = connectionInfos.map {
            val dataStore =
                CustomDataStore(
                    project,
                    UUID.randomUUID().toString(),
                    it.name,
                )

            val connectionInfo = it.connectionInfo
            dataStore.dbProperties = DbProperties
                .create(connectionInfo.url)
                .setUser(connectionInfo.username)
                .setPassword(connectionInfo.password)

            dataStore
        }

        // The returned store is not needed here, because the dialog itself registers the chosen
        // store and shows the notification.
        DBeaverConnectionsDialog.createDataStore(project, dataStores)
    }
}
