/*
 * Exposes an MCP tool, list_security_configurations, that finds Spring Security configuration
 * classes in the whole project or in one module. It reads the project from the coroutine context
 * and runs the search once indexing allows. It then converts the matches and wraps them in
 * SecurityConfigurationsResponse.
 */
package com.telsaria.amplicode.mcp.spring.security

import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.amplicode.mcp.toResponse
import com.telsaria.ampsbb.service.security.SecurityConfigurationsSearch
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.currentCoroutineContext

class ListSecurityConfigurationsTool : McpToolset {
    override val category = McpToolCategory.SPRING_SECURITY

    @McpTool("list_security_configurations")
    @McpDescription(
        """
        |Lists Spring Security configuration classes in the project.
        |
        |When to use:
        |- Need to find where security rules are defined
        |- Need to understand authentication/authorization setup
        |- Before modifying security settings
    """
    )
    /**
     * The function suspends because smartReadAction waits until the IDE is out of dumb mode before
     * running its block. A null moduleName is passed on unchanged, and getSearchScope decides the
     * scope for that case.
     */
    suspend fun listSecurityConfigurations(
        @McpDescription(
            description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null
    ): SecurityConfigurationsResponse {

        val project = currentCoroutineContext().getProject()

        val securityConfigurations = smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)

            // Both the search and the conversion to response objects read PSI, so both run inside
            // the read action. Only the plain response list leaves the block.
            SecurityConfigurationsSearch.collectSecurityConfigurations(project, searchScope).toList().toResponse()
        }
        return SecurityConfigurationsResponse(securityConfigurations)
    }
}
