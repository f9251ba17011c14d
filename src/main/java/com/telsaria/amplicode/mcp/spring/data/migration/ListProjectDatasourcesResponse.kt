/*
 * Serializable response carrying the datasource entries found by the datasource listing tool.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import kotlinx.serialization.Serializable

@Serializable
data class ListProjectDatasourcesResponse(val datasources: List<DataSourceEntry>)
