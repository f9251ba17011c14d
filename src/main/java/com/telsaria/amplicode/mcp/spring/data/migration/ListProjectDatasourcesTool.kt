/*
 * Exposes an MCP tool in the DB migrations category that lists every datasource a migration script
 * can use as source or target. It makes two passes, each inside its own smart read action. The
 * first turns the project's custom data stores into DB connection entries. The second collects
 * Spring datasources from the chosen module, or from every main module, and gives each a composite
 * target id. Both lists are joined, connections first, into one serializable response.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.amplicode.mcp.findSuitableModule
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.ProjectUtil
import kotlinx.coroutines.currentCoroutineContext

internal class ListProjectDatasourcesTool : McpToolset {

    override val category = McpToolCategory.DB_MIGRATIONS

    @McpTool("list_project_datasources")
    @McpDescription(
        """
        |Lists available datasources that can be used as source or target in create_migration_script.
        |Each entry includes a `target` field to pass to create_migration_script.
        |If moduleName is omitted, returns Spring datasources from all modules.
        |
        |When to use:
        |- Before calling create_migration_script to find available source/target identifiers
        |- Need to understand what databases are configured in the project
    """
    )
    suspend fun listProjectDatasources(
        @McpDescription(
            """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null,
    ): ListProjectDatasourcesResponse {
        // The project comes from the coroutine context of the MCP call, not from a parameter.
        val project = currentCoroutineContext().getProject()
        // smartReadAction waits until indexing is done and then reads under the read lock, so the
        // datasource managers see a consistent project model.
        val dbConnections = smartReadAction(project) {
            val dataSourceManager = DataSourceLoader.getInstance(project)
            // Each custom data store becomes a DB_CONNECTION entry whose target is the store id.
            // dbType and jdbcUrl stay null when the store has no dbProperties.
            dataSourceManager.customDataStores.map { ds ->
                DataSourceEntry(
                    kind = DataSourceKind.DB_CONNECTION,
                    target = ds.id,
                    displayName = ds.description,
                    dbType = ds.dbProperties?.type?.let { DbType.getName(it) },
                    jdbcUrl = ds.dbProperties?.url,
                )
            }
        }

        val springDatasources = smartReadAction(project) {
            val springDataSourceManager = SpringDataSourceManager.getInstance(project)

            val modules = if (moduleName.isNullOrEmpty()) {
                // A null or empty name scans all modules, each mapped to its main module. distinct
                // keeps a shared main module from listing its datasources twice.
                ProjectUtil.getModules(project).mapNotNull { HModule.of(it).mainModule }.distinct()
            } else {
                // A given name resolves to exactly one module through findSuitableModule.
                listOf(findSuitableModule(project, moduleName))
            }

            modules.flatMap { module ->
                springDataSourceManager.collectDataSources(module).map { ds ->
                    val profile = ds.profileName
                    // The target joins the module name, datasource id and profile through the
                    // generator's helper, so create_migration_script can parse it back.
                    val targetId = HeadlessMigrationGenerator.buildSpringDatasourceTarget(module.name, ds.id, profile)
                    DataSourceEntry(
                        kind = DataSourceKind.SPRING_DATASOURCE,
                        target = targetId,
                        displayName = ds.description,
                        dbType = ds.dbProperties?.type?.let { DbType.getName(it) },
                        jdbcUrl = ds.dbProperties?.url,
                        profile = profile,
                        moduleName = module.name,
                        propertiesPrefix = ds.propertiesPrefix,
                    )
                }
            }
        }

        // DB connections come first, followed by Spring datasources in module order.
        return ListProjectDatasourcesResponse(datasources = dbConnections + springDatasources)
    }
}
