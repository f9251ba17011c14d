/*
 * Defines an MCP tool that reports the project's language, Spring Boot version and module list.
 * The tool takes the project from the coroutine context, then builds the whole response inside one
 * smart read action, so it waits until indexing finishes and reads the model under a read lock.
 * Module collection keeps only root modules, maps each one to its root module's info, and drops
 * any later entry whose name repeats.
 */
package com.telsaria.amplicode.mcp.spring

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.isRoot
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import kotlinx.coroutines.currentCoroutineContext

class ProjectSummaryTool : McpToolset {
    override val category = McpToolCategory.SPRING_CORE

    @McpTool("get_project_summary")
    @McpDescription(
        """
        |Returns basic project information: language, Spring Boot version, and modules.
        |
        |When to use:
        |- Starting work on an unfamiliar project
        |- Need to know if project uses Kotlin or Java
        |- Need to check Spring Boot version for compatibility
        |- Need to find module names for other tool calls
        |
        |The module names returned here are the ones other tools accept in their `moduleName` argument.
    """
    )
    /**
     * Language is "kotlin" whenever Kotlin support is detected, otherwise "java". The Boot version
     * is whatever bootVersion returns, turned into text.
     */
    suspend fun getProjectSummary(): ProjectSummaryResponse {
        val project = currentCoroutineContext().getProject()

        return smartReadAction(project) {
            return@smartReadAction ProjectSummaryResponse(
                language = if (HProjectUtils.isKotlinSupport(project)) "kotlin" else "java",
                springBootVersion = SpringUtil.bootVersion(project).toString(),
                modules = collectModuleObjects(project)
            )
        }
    }

    /**
     * distinctBy keeps the first entry for each name, so root modules that resolve to the same
     * root name produce one entry.
     */
    private fun collectModuleObjects(project: Project): List<ModuleInfo> {
        val modules = ModuleManager.getInstance(project).modules
        return modules
            .asSequence()
            .filter { it.isRoot }
            .map { collectModuleInfoObject(it) }
            .distinctBy { it.name }
            .toList()
    }

    private fun collectModuleInfoObject(module: Module): ModuleInfo {
        val hModule = HModule.of(module)
        // The name and build file come from the root module, while the Lombok check looks at the
        // main module of the module passed in.
        val rootModule = hModule.getRootModule()
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(rootModule)
        // buildFile stays null when no build-system module or config is found.
        val buildFileProjectPath = buildSystemModule?.config?.getProjectPath()
        // useLombok is true only when the project's Lombok DTO setting is on and Lombok is
        // available in the main module.
        return ModuleInfo(
            name = rootModule.name,
            useLombok = JpaPluginProjectConfig.getInstance(module.project).state.useLombokDto && HProjectUtils.isLombokAvailable(module.project, hModule.getMainModule()),
            buildFile = buildFileProjectPath,
        )
    }
}
