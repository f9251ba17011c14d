/*
 * Describes a data source by its connection details, name and driver id.
 */
package com.telsaria.ampsbb.dbeaver.connection.model

class DatasourceInfo(
    val connectionInfo: ConnectionInfo,
    val name: String,
    val dataSourceDriverId: String,
)
