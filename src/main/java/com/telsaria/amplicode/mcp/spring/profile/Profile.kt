/*
 * Exposes an MCP tool that returns the names of the Spring profiles found in the whole project or
 * in one module. The call gets the project from the coroutine context. It builds a search scope
 * from the optional module name and asks the profile service for profile items inside a smart read
 * action. It then wraps the non-empty names in a ProfilesResponse.
 */
package com.telsaria.amplicode.mcp.spring.profile

import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.currentCoroutineContext

class Profile : McpToolset {

    override val category: McpToolCategory = McpToolCategory.SPRING_PROFILES

    @McpTool("list_spring_profiles")
    @McpDescription(
        """
        |Lists all Spring profiles defined in the project.
        |
        |When to use:
        |- Need to understand available environment configurations
        |- Need to check which profiles exist before creating a new one
    """
    )
    suspend fun getProfiles(
        @McpDescription(
            """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null
    ): ProfilesResponse {
        val project = currentCoroutineContext().getProject()

        // The search runs inside a smart read action, which waits for indexing to finish and holds
        // a read lock, so the scope and service lookups see a consistent PSI state.
        return smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)
            // Items with an empty profile name become null and are dropped, so only non-empty
            // names reach the response; duplicates are kept as the service returns them.
            ProfileService.getInstance(project)
                .getProfileItems(project, searchScope)
                .mapNotNull { it.profileName.ifEmpty { null } }
        }.let { ProfilesResponse(it) }
    }
}
