/*
 * Contract for creating a connection and listing existing ones; RestConnectionProvider implements
 * it over HTTP.
 */
package com.telsaria.ampsbb.dbeaver.connection.provider

import com.telsaria.ampsbb.dbeaver.connection.model.DatasourceInfo

interface ConnectionProvider {

    fun createConnection(createConnectionRequest: DatasourceInfo)

    fun getAvailableConnections(): List<DatasourceInfo>

}
