/*
 * Exposes an MCP tool, list_spring_security_roles, that returns the role names RoleService
 * collects for a single module. Inside a smart read action it picks the module from the optional
 * name or by falling back, then gathers that module's roles. The names are wrapped in
 * RolesResponse.
 */
package com.telsaria.amplicode.mcp.spring.security

import com.telsaria.amplicode.mcp.findSuitableModule
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.service.RoleService
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.ProjectUtil
import kotlinx.coroutines.currentCoroutineContext

class Role : McpToolset {
    override val category = McpToolCategory.SPRING_SECURITY

    @McpTool("list_spring_security_roles")
    @McpDescription(
        """
        |Retrieves the project’s complete list of security roles. 
        |Use this method directly instead of performing your own lookup or external search for roles.
    """
    )
    suspend fun getRoles(
        @McpDescription(
            description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null,
    ): RolesResponse {
        val project = currentCoroutineContext().getProject()
        // An empty moduleName is treated the same as an omitted one: findSuitableModule is skipped
        // and "" goes straight to the fallback. If the project has no modules, or the first module
        // has no main module, resolution reaches mcpFail with "Module not found".
        val roles = smartReadAction(project) {
            // Without a matching named module, fall back to the main module of the first project module
            val module = moduleName
                ?.takeIf { it.isNotEmpty() }
                ?.let { findSuitableModule(project, it) }
                ?: ProjectUtil.getModules(project)
                    .map { HModule.of(it) }
                    .firstOrNull()
                    ?.getMainModule()
                ?: mcpFail("Module not found")
            // Roles are collected only for the one module resolved above, and this happens inside
            // the same read action.
            RoleService.getInstance(project).collectRoles(module)
        }
        return RolesResponse(roles)
    }
}
