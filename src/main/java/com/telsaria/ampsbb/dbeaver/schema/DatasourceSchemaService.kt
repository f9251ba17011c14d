/*
 * Fetches database schema trees for a connection by delegating to a provider, and turns a
 * missing-datasource signal into a logged null result. Callers get the single instance through
 * getInstance and then call getSchema.
 */
package com.telsaria.ampsbb.dbeaver.schema

import com.telsaria.ampsbb.dbeaver.schema.model.Database
import com.telsaria.ampsbb.dbeaver.schema.provider.DataSourceSchemaProvider
import com.telsaria.ampsbb.dbeaver.schema.provider.NoDatasourceException
import com.telsaria.ampsbb.dbeaver.schema.provider.RestDataSourceSchemaProvider
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger

@Service
class DatasourceSchemaService {

    private val restSchemaProvider = RestDataSourceSchemaProvider()

    /**
     * Returns null both when the provider returns null and when it throws NoDatasourceException;
     * any other exception propagates.
     */
    fun getSchema(connection: DbExecutableConnection): List<Database>? {
        return try {
            getSchemaProvider().getSchema(connection)
        } catch (e: NoDatasourceException) {
            thisLogger().info(e.message)
            null
        }
    }

    private fun getSchemaProvider(): DataSourceSchemaProvider {
        return restSchemaProvider
    }

    companion object {
        fun getInstance(): DatasourceSchemaService {
            return service<DatasourceSchemaService>()
        }
    }
}
