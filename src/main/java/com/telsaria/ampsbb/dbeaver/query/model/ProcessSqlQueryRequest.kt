/*
 * Serialized by Gson as the execute request body; the reply string goes to the callback.
 */
package com.telsaria.ampsbb.dbeaver.query.model

class ProcessSqlQueryRequest(
    val dataSourceUrl: String,
    val user: String?,
    val query: String
)
