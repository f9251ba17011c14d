/*
 * Suggests compose services for project data sources that no service in a compose YAML file covers
 * yet. It gathers the data-source-aware `DockerImageSupport` extensions and indexes them by data
 * source type. For each project data source that no merged compose service already matches, it
 * builds a `ComposeServiceSuggestion` from the support registered for that data source's `dbType`.
 * Results are cached per file and recomputed after any PSI change.
 */
package com.telsaria.ampintellij.docker.compose.suggestions.contributor

import com.telsaria.ampdepl.DataSourceProvider
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeServiceSuggestion
import com.telsaria.ampintellij.docker.compose.suggestions.ComposeSuggestionContributor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.DbDockerConfigurationDialogBase
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import org.jetbrains.yaml.psi.YAMLFile

class DataSourceComposeSuggestionContributor : ComposeSuggestionContributor {

    /**
     * The extension list is read once, when the contributor is constructed.
     */
    private val dataSourceContainers = DockerImageSupport.EP_NAME.extensionList
        .filterIsInstance<DataSourceAwareDockerImageSupport<*>>()

    /**
     * When two supports declare the same type, `associate` keeps the later pair, so the support
     * that comes later in extension order wins that type.
     */
    private val containersByDataSourceType = dataSourceContainers
        .flatMap { it.dataSourceTypes.map { type -> type to it } }
        .associate { it.first to it.second }


    override fun contributeSuggestions(file: YAMLFile): List<ComposeServiceSuggestion> {
        // The cache is keyed on the file and invalidated by the project-wide PSI modification
        // count, so any PSI edit triggers recalculation.
        return CachedValuesManager.getManager(file.project).getCachedValue(file, {
            CachedValueProvider.Result.create(
                calculateSuggestions(file),
                PsiModificationTracker.MODIFICATION_COUNT)
        })
    }

    private fun getProjectDataSources(project: Project) = DataSourceProvider.getDataSources(project)

    private fun calculateSuggestions(psiFile: YAMLFile): List<ComposeServiceSuggestion> {
        val composeFile = psiFile.asComposeFile()
        val dataSources = getProjectDataSources(composeFile.project)
        val servicesInFile = composeFile.mergedServices.values
        // Each service is paired with the first support that matches it; services with no matching
        // support are dropped.
        val dataSourcesInFile = servicesInFile.mapNotNull { service ->
            val support = dataSourceContainers.firstOrNull { it.matchesComposeService(service) }
            support?.let { service to it }
        }
        // A data source is dropped if any matched service and support pair reports it as matching,
        // since it is already present in the file.
        val filteredDataSources = dataSources.filter {
            dataSourcesInFile.none { (service, container) -> container.matchesDataSource(service, it) }
        }
        // A data source whose `dbType` has no registered support yields no suggestion.
        return filteredDataSources.mapNotNull { ds ->
            val support = containersByDataSourceType[ds.properties.dbType]
            support?.let {
                // The ID joins module and data source names, so module "app" with data source
                // "main" gives "ds_app_main".
                ComposeServiceSuggestion(
                    "ds_${ds.module.name}_${ds.name}",
                    it,
                    dialogCustomizer = { dialog ->
                        (dialog as? DbDockerConfigurationDialogBase<*>)?.setDataSource(ds)
                    },
                    actionText = DockerBundle.message(
                        "datasource.suggestions.action",
                        it.info.name,
                        // the data source named "dataSource" is shown as the default one
                        ds.name.takeIf { it != "dataSource" }?.let { "'" + it + "'" } ?: "Default",
                        ds.module.name
                    ),
                    description = DockerBundle.message(
                        "datasource.suggestions.description",
                        it.info.name,
                        ds.name,
                        ds.module.name
                    )
                )
            }
        }
    }
}
