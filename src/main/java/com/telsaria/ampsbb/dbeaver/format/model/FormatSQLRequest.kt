/*
 * Carries SQL text together with the data source URL it targets.
 */
package com.telsaria.ampsbb.dbeaver.format.model

class FormatSQLRequest(
    val sql: String,
    val dataSourceUrl: String,
)
