/*
 * Contract for fetching a connection's database schemas, where null means no result was obtained.
 */
package com.telsaria.ampsbb.dbeaver.schema.provider

import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection
import com.telsaria.ampsbb.dbeaver.schema.model.Database

interface DataSourceSchemaProvider {
    fun getSchema(connection: DbExecutableConnection): List<Database>?
}
