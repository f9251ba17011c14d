/*
 * Exposes an MCP tool that reloads the IDE's build model and answers only after the reload calls
 * back.
 */
package com.telsaria.amplicode.mcp.common

import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.project.ProjectUtil
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

class BuildSystem: McpToolset {

    override val category = McpToolCategory.PROJECT

    @McpTool("refresh_build_system_model")
    @McpDescription(
        """
        |Refreshes the IDE's internal model of the build system (Gradle/Maven).
        |
        |When to use:
        |- After modifying build.gradle, pom.xml, or similar build files
        |- Before using other tools that depend on build configuration (e.g., list_module_dependencies)
        |
        |Note: Without refresh, other tools may return stale data after build file changes.
    """
    )
    suspend fun refreshBuildSystem(): String {
        val project = coroutineContext.getProject()

        return suspendCancellableCoroutine { continuation ->
            val module = ProjectUtil.getModules(project).firstNotNullOfOrNull {
                BuildSystemModuleProvider.getBuildSystemModule(it)
            }

            if (module != null) {
                // The refresh is asynchronous; resuming in its callback keeps the tool suspended
                // until it finishes, then returns "Completed".
                module.refresh {
                    continuation.resume("Completed")
                }
            } else {
                // With no module mapped to a build system, the tool reports failure instead of a
                // result.
                mcpFail("Cant find build system file")
            }
        }
    }
}
