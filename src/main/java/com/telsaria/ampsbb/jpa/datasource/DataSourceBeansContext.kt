/*
 * Collects the data sources of every production module in a project and answers whether a bean
 * name or property prefix is not yet used by any of them. create gathers them through
 * SpringDataSourceManager, and each lookup set is built once on first query.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.project.Project

class DataSourceBeansContext(private val datasources: List<SpringDataSource>) {

    /**
     * Data sources without a name are skipped, so they never block any bean name.
     */
    private val datasourceNames by lazy { datasources.mapNotNull { it.name }.toSet() }

    private val prefixes by lazy { datasources.map { it.propertiesPrefix }.toSet() }

    fun isAvailableBeanName(beanName: String): Boolean = beanName !in datasourceNames
    fun isAvailablePrefix(prefix: String): Boolean = prefix !in prefixes

    companion object {

        fun create(project: Project): DataSourceBeansContext {
            val dataSourceManager = SpringDataSourceManager.getInstance(project)
            val dataSources = ModuleProvider.getInstance(project).getProductionModules()
                    .flatMap { dataSourceManager.collectDataSources(it) }
            return DataSourceBeansContext(dataSources)
        }

    }

}
