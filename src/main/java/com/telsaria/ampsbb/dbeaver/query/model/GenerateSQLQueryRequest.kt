/*
 * Serialized by Gson as the generate request body; null user or schema is omitted.
 */
package com.telsaria.ampsbb.dbeaver.query.model

class GenerateSQLQueryRequest(
    val dataSourceUrl: String,
    val user: String?,
    val schema: String?,
    val table: String,
    val generatorId: String,
)
