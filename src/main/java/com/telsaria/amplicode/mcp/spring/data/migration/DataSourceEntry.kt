/*
 * Serializable record of one data source, tagged by DataSourceKind; dbType and jdbcUrl may be null
 * but, unlike the last three fields, have no default.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import kotlinx.serialization.Serializable

@Serializable
data class DataSourceEntry(
    val kind: DataSourceKind,
    val target: String,
    val displayName: String,
    val dbType: String?,
    val jdbcUrl: String?,
    val profile: String? = null,
    val moduleName: String? = null,
    val propertiesPrefix: String? = null
)
