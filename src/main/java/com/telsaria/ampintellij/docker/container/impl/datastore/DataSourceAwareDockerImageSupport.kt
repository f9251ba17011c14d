/*
 * Lets an image support whose model is a DataSourceModel check whether an IDE data source refers
 * to the same database as a compose service.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSource
import com.telsaria.ampdepl.DataSourceType
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport

interface DataSourceAwareDockerImageSupport<D : DataSourceAwareDockerImageSupport<D>> : DockerImageSupport.WithModel<DataSourceModel, D> {

    val dataSourceTypes: List<DataSourceType>

    fun matchesDataSource(serviceDescriptor: ComposeServiceDescriptor, ds: DataSource): Boolean {
        val dsModel = getModel(serviceDescriptor)
        // Host, port and password are not compared. Because Kotlin == treats null as equal only to
        // null, a null model name or user matches only a null property.
        return ds.properties.dbType in dataSourceTypes
                && ds.properties.databaseName == dsModel.dbName
                && ds.properties.user == dsModel.user
    }
}
