/*
 * Application-level service that passes connection creation and listing straight to the REST
 * connection provider it owns, adding no logic of its own.
 */
package com.telsaria.ampsbb.dbeaver.connection

import com.telsaria.ampsbb.dbeaver.connection.model.DatasourceInfo
import com.telsaria.ampsbb.dbeaver.connection.provider.RestConnectionProvider
import com.intellij.openapi.components.Service

@Service
class ConnectionService {

    /**
     * A single provider per service instance, so its Gson object is reused across calls.
     */
    private val restCreateConnectionProvider = RestConnectionProvider()

    fun createConnection(createConnectionRequest: DatasourceInfo) {
        restCreateConnectionProvider.createConnection(createConnectionRequest)
    }

    fun getAvailableConnections(): List<DatasourceInfo> {
        return restCreateConnectionProvider.getAvailableConnections()
    }

}
