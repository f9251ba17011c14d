/*
 * Serializable two-value tag telling which sort of data source a DataSourceEntry describes.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import kotlinx.serialization.Serializable

@Serializable
enum class DataSourceKind {
    DB_CONNECTION,
    SPRING_DATASOURCE
}
