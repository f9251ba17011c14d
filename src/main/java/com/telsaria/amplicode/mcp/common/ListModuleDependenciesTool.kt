/*
 * Exposes an MCP tool that reads the dependencies declared in a module's build file, resolving the
 * module inside a smart read action and mapping each dependency into a response record.
 */
package com.telsaria.amplicode.mcp.common

import com.telsaria.amplicode.mcp.findHModule
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import kotlin.coroutines.coroutineContext

class ListModuleDependenciesTool : McpToolset {

    override val category = McpToolCategory.PROJECT

    @McpTool("list_module_dependencies")
    @McpDescription(
        """
        |Returns parsed dependencies from the module's build file (Gradle or Maven).
        |
        |When to use:
        |- Need to check if a library is already included
        |- Need to understand the technology stack
        |- Need dependency versions for compatibility checks
    """
    )
    suspend fun listModuleDependencies(
        @McpDescription(
            """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null,
    ): ModuleDependenciesResponse {
        val project = coroutineContext.getProject()
        // smartReadAction waits until indexing is done and holds the read lock, so the module and
        // build model lookups see a consistent state.
        return smartReadAction(project) {
            val hModule = findHModule(project, moduleName)
            // Dependencies are read from rootModule, so the result reflects that module's build
            // file.
            val mavenModule = hModule.rootModule
            val buildSysModule = BuildSystemModuleProvider.getBuildSystemModule(mavenModule)
            // When getBuildSystemModule returns null, the response carries an empty list rather
            // than failing.
            val dependencies = buildSysModule?.declaredDependencies
                ?.map {
                ModuleDependency(
                    groupId = it.groupId,
                    artifactId = it.artifactId,
                    version = it.version,
                    scope = it.scope.scopeName
                )
                } ?: emptyList()
            ModuleDependenciesResponse(dependencies)
        }
    }
}
