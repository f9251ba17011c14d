/*
 * Exposes an MCP tool that reports the Docker Compose files that the compose file index finds
 * within the project's own content. The tool queries the index inside a smart read action, turns
 * each file into a project path and wraps the paths in a serializable response.
 */
package com.telsaria.amplicode.mcp.docker

import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import com.intellij.psi.search.GlobalSearchScope
import kotlinx.coroutines.currentCoroutineContext

class DockerCompose : McpToolset {

    override val category = McpToolCategory.DOCKER

    @McpTool("list_docker_compose_files")
    @McpDescription("""
        |Lists all Docker Compose files in the project.
        |
        |When to use:
        |- Need to find docker-compose.yml or similar files
        |- Need to check what services are defined in the project
    """)
    suspend fun getComposeFiles(): ComposeFilesResponse {
        val project = currentCoroutineContext().getProject()
        val scope = GlobalSearchScope.projectScope(project)
        // smartReadAction waits until indexing has finished and runs the lookup under a read lock,
        // which index queries need.
        val paths = smartReadAction(project) {
            // Files that yield no project path are dropped, so the list can be shorter than the
            // index result.
            DockerComposeFileIndex.getDockerComposeFiles(scope).mapNotNull {
                it.getProjectPath(project)
            }
        }
        return ComposeFilesResponse(paths)
    }

}
