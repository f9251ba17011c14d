/*
 * Holds the connection settings of a data source; only url may be null.
 */
package com.telsaria.ampdepl

data class DataSourceProperties(
    val dbType: DataSourceType,
    val url: String?,
    val user: String,
    val password: String,
    val databaseName: String
)
