/*
 * A tree action that registers a relational data store as a DBeaver connection. It derives the
 * URL, host, port and driver id from the store's properties, then creates the connection on a
 * pooled thread. Afterwards it publishes a schema reload on the UI thread.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampintellij.ui.structure.ActionNode
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampsbb.dbeaver.connection.ConnectionService
import com.telsaria.ampsbb.dbeaver.connection.model.ConnectionInfo
import com.telsaria.ampsbb.dbeaver.connection.model.DatasourceInfo
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleUrl
import com.telsaria.ampsbb.dbeaver.util.getDbeaverDriverId
import com.telsaria.ampsbb.dbeaver.util.getDefaultPort
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.structure.domain.SchemaProviderReloadListener
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class CreateConnectionInDBeaverSection(
    val datastore: DataStore, project: Project, viewSettings: ViewSettings
) : ActionNode(project, SQLBundle.message("create.connection.dbeaver.sentence"), viewSettings) {

    override fun doAction() {
        val connectionService = ApplicationManager.getApplication().getService(ConnectionService::class.java)
        // Precondition: the store must be an AbstractRdbmsStore with non-null dbProperties,
        // otherwise the cast or !! throws.
        val dbproperties = (datastore as AbstractRdbmsStore).dbProperties!!

        // create datasource
        val dbeaverUrlValue = dbproperties.getDbeaverCompatibleUrl() ?: return
        val host = dbproperties.host
        // Splits at the last colon, e.g. "db.local:5433" gives port "5433" and host "db.local";
        // without a colon the port is null and the whole string is the host.
        val port: String? = if (host.contains(":")) host.substringAfterLast(":") else null
        val name = dbproperties.type
        val driverId = name.getDbeaverDriverId() ?: return
        val userName = dbproperties.user
        val password = dbproperties.password

        val dbhost = host.substringBeforeLast(":")
        val dbport = if (port.isNullOrEmpty()) {
            // With no explicit port, the type's default is used, falling back to 5432; a
            // non-numeric port string makes toInt throw.
            val defaultPort = name.getDefaultPort() ?: 5432
            defaultPort.toInt()
        } else
            port.toInt()
        val databaseName = dbproperties.databaseName

        val connectionInfo = ConnectionInfo(dbeaverUrlValue, userName, password, dbhost, dbport, databaseName)
        val connectionName = "[Amplicode Generated] ${datastore.name}"
        val connectionParams = DatasourceInfo(connectionInfo, connectionName, driverId)

        // The reload is published only after createConnection returns, so schema loading can see
        // the new connection.
        ApplicationManager.getApplication().executeOnPooledThread {
            connectionService.createConnection(connectionParams)

            ApplicationManager.getApplication().invokeLater {
                val connection = project.messageBus.syncPublisher(SchemaProviderReloadListener.TOPIC)
                connection.reloadSchemas()
            }
        }
    }
}
