/*
 * Lists the Spring application properties and YAML files of a project as an MCP tool, optionally
 * limited to one module. The call gets the project from the current coroutine context. Inside one
 * read action it builds a search scope, loads property sources from that scope and maps each
 * source to a project path. The paths are returned in a serializable wrapper.
 */
package com.telsaria.amplicode.mcp.spring.properties

import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.serialization.Serializable

class ListApplicationPropertiesFilesTool : McpToolset {

    override val category = McpToolCategory.CONFIGURATION_PROPERTIES

    @McpTool("list_application_properties_files")
    @McpDescription("""
        |Lists all Spring application properties/yaml files in the project.
        |
        |When to use:
        |- Need to find configuration files to read or modify
        |- Need to check which property files exist
    """)
    suspend fun listApplicationPropertiesFiles(
        @McpDescription(description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null,
    ): ApplicationPropertiesResponse {

        val project = currentCoroutineContext().getProject()
        // smartReadAction waits until indexing is finished and holds read access, which the scope
        // lookup and property loading need.
        val paths = smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)
            val propertySources = SpringPropertiesConfiguration.getInstance(project)
                .loadPropertySourcesFromScope(searchScope, searchScope)

            // Sources without a file, or whose file gives no project path, are dropped instead of
            // failing the call.
            propertySources.mapNotNull { it.file?.getProjectPath() }
        }

        return ApplicationPropertiesResponse(paths)
    }

    @Serializable
    class ApplicationPropertiesResponse(val pathsInProject: List<String>)
}
