/*
 * Holds the connection settings read from a database compose service, and any of them may be
 * absent.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSourceType

data class DataSourceModel(
        val type: DataSourceType?,
        val host: String?,
        val port: String?,
        val user: String?,
        val password: String?,
        val dbName: String?
)
