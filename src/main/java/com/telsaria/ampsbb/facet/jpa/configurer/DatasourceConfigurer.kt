/*
 * Writes one data source from a model whose configuration is new. It creates the data source
 * through the project's DataSourceWriter and adds its driver dependency. It then refreshes the
 * project view tree once the build system has refreshed. Other configuration kinds are left
 * untouched. The companion runs a primary, configuration-only variant used for a default data
 * source.
 */
package com.telsaria.ampsbb.facet.jpa.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.datasource.DataSourceModel
import com.telsaria.ampsbb.jpa.datasource.DataSourceWriter
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.structure.configuration.jpa.DataSourceConfiguration

class DatasourceConfigurer(
        private val dataSourceModel: DataSourceModel,
        hModule: HModule,
        val parent: SpringModuleConfigurer? = null,
        private val markAsPrimary: Boolean = false,
        private val onlyCreateConfiguration: Boolean = false) : SpringModuleConfigurer(hModule, parent) {

    /**
     * Lazy, so the project-level writer is looked up only when doConfigure first needs it.
     */
    private val dataSourceWriter: DataSourceWriter by lazy {
        DataSourceWriter.getInstance(project)
    }

    /**
     * Properties go to the data source's own property source when it has one, otherwise to the
     * inherited one.
     */
    override val propertySource: PropertySource? = dataSourceModel.dataSource?.propertySource ?: super.propertySource

    override fun doConfigure() {
        val dataSourceConfiguration = dataSourceModel.dataSourceConfiguration
        if (dataSourceConfiguration is DataSourceConfiguration.NewDataSourceConfiguration) {
            dataSourceWriter.createDataSource(dataSourceConfiguration, markAsPrimary, propertySource, onlyCreateConfiguration)
            val dataSource = dataSourceConfiguration.dataSource

            dataSourceWriter.updateDataSourceDriverDependency(dataSource, buildSystem)
            doAfterBuildSystemRefresh {
                SbbProjectViewPane.updateTree(project)
            }
        }
    }

    companion object {
        fun configureDefaultDs(model: DataSourceModel, hModule: HModule, parent: SpringModuleConfigurer? = null) {
            // The positional true, true set markAsPrimary and onlyCreateConfiguration.
            DatasourceConfigurer(model, hModule, parent, true, true).configure()
        }
    }
}
