/*
 * Collects the Spring data sources of every project module and converts each one into the
 * deployment layer's DataSource model. Listing the modules and collecting each module's sources
 * run in separate read actions. Indexing state is checked before the scan and again inside every
 * per-module read action.
 */
package com.telsaria.ampsbb.deployment

import com.telsaria.ampdepl.DataSource
import com.telsaria.ampdepl.DataSourceProperties
import com.telsaria.ampdepl.DataSourceProvider
import com.telsaria.ampdepl.DataSourceType
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.modules

class SpringDataSourceProvider : DataSourceProvider {
    override fun getDataSources(project: Project): List<DataSource> {
        // Dumb mode means indexes are being built, so the whole result is empty.
        if (DumbService.getInstance(project).isDumb) {
            return emptyList()
        }

        val allModules = runReadAction { project.modules }
        return allModules
            .flatMap { collectDataSources(it, project) }
            .map { convertModel(it) }
    }

    private fun collectDataSources(module: Module, project: Project): List<SpringDataSource> =
        runReadAction {
            // Rechecked because dumb mode can begin between modules. Such a module contributes no
            // sources.
            if (DumbService.getInstance(project).isDumb) {
                emptyList<SpringDataSource>()
            } else {
                SpringDataSourceManager.getInstance(project).collectDataSources(module)
            }
        }

    private fun convertModel(ds: SpringDataSource): DataSource {
        // Types are matched by id. An id that has no matching enum entry becomes UNKNOWN instead
        // of failing.
        val dsType = DataSourceType.entries.firstOrNull { it.id == ds.dbProperties.type.id }
            ?: DataSourceType.UNKNOWN
        return DataSource(
            ds.name, ds.module, DataSourceProperties(
                dsType,
                ds.dbProperties.url,
                ds.dbProperties.user,
                ds.dbProperties.password,
                ds.dbProperties.databaseName
            )
        )
    }

}
