/*
 * Exposes an MCP tool that produces database migration scripts by comparing a target schema with
 * an optional source schema. After a license check, it looks up the project module, then resolves
 * the target and source identifiers into database properties inside a smart read action.
 * Generation itself runs afterwards, outside that read action, and its created files and warnings
 * are copied into the response.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import com.telsaria.ampintellij.licensing.su.SubscriptionUtils
import com.telsaria.amplicode.mcp.findHModule
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.currentCoroutineContext

class CreateDiffChangelogTool : McpToolset {

    /**
     * Files the tool under the database migration category of the MCP server.
     */
    override val category = McpToolCategory.DB_MIGRATIONS

    /**
     * The target and source identifiers this tool accepts come from list_project_datasources,
     * which is named here as a dependency.
     */
    @McpTool("create_migration_script", dependsOn = "list_project_datasources")
    @McpDescription(
        """
        |Generates database migration scripts by comparing a source schema with a target schema.
        |
        |By default, source is the persistence model and target is a database.
        |When source is omitted, automatically detects INIT vs CHANGE:
        |- No migration files yet → configures the migration system and generates an init script.
        |- Migration files exist → generates only the diff.
        |
        |The identifiers accepted by `source` and `target` are the ones returned by list_project_datasources.
        |
        |In a multi-module project `moduleName` determines which module's entities are included
        |in the migration and where the file is saved.
        |
        |When to use:
        |- After modifying entity fields, relationships, or constraints
        |- When setting up database versioning for the first time
        |- To compare two database schemas (DB-to-DB diff)
    """
    )
    suspend fun createDiffChangelog(
        migrationSystem: MigrationSystem,
        @McpDescription(
            """
            Target identifier — a `target` value from list_project_datasources,
            or an absolute path to a Liquibase snapshot JSON file.
        """
        )
        target: String,
        @McpDescription(
            """
            Source identifier (optional). If omitted, the persistence model is used as source.
            Can be a `target` value from list_project_datasources, or a Liquibase snapshot file path.
        """
        )
        source: String? = null,
        @McpDescription(
            description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null
    ): CreateDiffChangelogResponse {

        // The project is taken from the coroutine context of the MCP call rather than passed as an
        // argument.
        val project = currentCoroutineContext().getProject()

        // The license check comes before any module lookup or identifier resolution.
        if (!SubscriptionUtils.hasActiveLicense()) {
            mcpFail("Active Amplicode license is required to generate migration scripts.")
        }

        // smartReadAction waits until indexing is finished and runs the lookup under a read lock.
        val hModule = smartReadAction(project) { findHModule(project, moduleName) }

        val (targetDbProperties, sourceDbProperties) = smartReadAction(project) {
            // Identifiers are resolved against the main module, or against the root module when
            // the main module is null.
            val module = hModule.mainModule ?: hModule.rootModule
            val target = HeadlessMigrationGenerator.resolveDbProperties(project, target, module)
            // A source is resolved only when one was supplied, so a null source reaches generate
            // unchanged.
            val source = if (source != null) HeadlessMigrationGenerator.resolveDbProperties(project, source, module) else null
            target to source
        }

        val result = HeadlessMigrationGenerator.generate(project, migrationSystem, targetDbProperties, hModule, sourceDbProperties)
        // The status text is a fixed success message, so only the file list and warnings vary with
        // the result.
        return CreateDiffChangelogResponse(
            "Migration script created successfully",
            result.createdFiles,
            result.warnings
        )
    }
}
