/*
 * Serialized by Gson as the open-script request body; null user or fileName is omitted.
 */
package com.telsaria.ampsbb.dbeaver.query.model

class OpenSQLQueryRequest(
    val queryText: String,
    val dataSourceUrl: String,
    val user: String?,
    val fileName: String?,
)
