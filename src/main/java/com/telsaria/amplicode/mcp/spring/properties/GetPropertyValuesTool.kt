/*
 * Exposes an MCP tool that looks up one property key in a module's Spring property sources and
 * returns the values found for one profile. Inside a smart read action it picks a module from the
 * optional name and loads that module's property sources. It keeps only file-backed sources whose
 * profile equals the argument, then collects the entries with the exact key into a map for
 * PropertyValuesResponse.
 */
package com.telsaria.amplicode.mcp.spring.properties

import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.amplicode.mcp.findSuitableModule
import com.telsaria.ampsbb.service.PropertiesFileProfileSearcher
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.currentCoroutineContext

class GetPropertyValuesTool : McpToolset {
    override val category: McpToolCategory = McpToolCategory.CONFIGURATION_PROPERTIES

    @McpTool("get_properties_values")
    @McpDescription(
        """
        |Gets the value of a specific Spring property, optionally filtered by profile.
        |
        |When to use:
        |- Need to check current value of a configuration property
        |- Need to compare property values across profiles
    """
    )
    suspend fun getPropertiesValues(
        @McpDescription(
            """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null,
        key: String,
        profile: String? = null
    ): PropertyValuesResponse {
        val project = currentCoroutineContext().getProject()

        // Module lookup and property loading read project state, so they run under the smart read
        // action too.
        val propertyValues: Map<String, String> = smartReadAction(project) {
            val module = findSuitableModule(project, moduleName)
            // Sources without a file are removed first so that the file lookup for the profile
            // filter never meets null. The profile check uses ==, so a null profile keeps only
            // files for which the searcher returns null.
            SpringPropertiesConfiguration.getInstance(project)
                .loadPropertySourcesFromModule(module)
                .filter { it.file != null }
                .filter { PropertiesFileProfileSearcher.INSTANCE.getProfile(it.file!!) == profile }
                .flatMap { it.properties }
                .filter { key == it.key }
                .associate { it.key to it.value }
        }
        // Every entry that survives has the same key, so associate keeps only the last value it
        // meets and the map holds at most one entry; an unknown key gives an empty map.
        return PropertyValuesResponse(propertyValues)
    }
}
