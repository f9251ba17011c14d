/*
 * Declares an extension point through which plugins contribute data sources for a project. The
 * companion concatenates the lists from all registered providers, in extension list order.
 */
package com.telsaria.ampdepl

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface DataSourceProvider {
    fun getDataSources(project: Project): List<DataSource>

    companion object {
        @JvmField
        val EP_NAME: ExtensionPointName<DataSourceProvider> = ExtensionPointName.create("com.telsaria.ampdepl.dataSourceProvider")

        fun getDataSources(project: Project): List<DataSource> {
            return EP_NAME.extensionList.flatMap { dataSourceProvider ->
                dataSourceProvider.getDataSources(project)
            }
        }

        // The filter runs on each provider's list before concatenation, so only matching sources
        // are kept and provider order is preserved.
        fun getDataSources(project: Project, filter: (DataSource) -> Boolean): List<DataSource> {
            return EP_NAME.extensionList.flatMap { dataSourceProvider ->
                dataSourceProvider.getDataSources(project).filter(filter)
            }
        }
    }
}
