/*
 * Names a table, with an optional schema, within a data source.
 */
package com.telsaria.ampsbb.dbeaver.query.model

class TableViewDataRequest(
    val dataSourceUrl: String,
    val schema: String?,
    val table: String,
)
