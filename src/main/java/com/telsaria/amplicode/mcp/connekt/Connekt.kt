/*
 * Exposes an MCP tool that lists the paths of Connekt API definition files, combining project
 * files found through the index with scratch files. The tool takes the project from the current
 * coroutine context, gathers both sources inside one smart read action, and returns the paths
 * wrapped in a serializable response.
 */
package com.telsaria.amplicode.mcp.connekt

import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import com.intellij.psi.search.GlobalSearchScope
import io.amplicode.connekt.intellij.index.getConnektFilesFromIndex
import io.amplicode.connekt.intellij.index.getConnektFilesFromScratch
import kotlinx.coroutines.currentCoroutineContext

class Connekt : McpToolset {

    override val category = McpToolCategory.CONNEKT

    @McpTool("list_connekt_files")
    @McpDescription(
        """
        |Lists all Connekt API definition files (.connekt) in the project.
        |
        |When to use:
        |- Need to find API definitions for code generation
        |- Need to understand available API contracts
    """
    )
    suspend fun getConnektFiles(): ConnektFilesResponse {
        val project = currentCoroutineContext().getProject()

        // smartReadAction waits until indexing is finished and runs the block under a read lock,
        // so both index lookups see a consistent state.
        val paths = smartReadAction(project) {
            val scope = GlobalSearchScope.projectScope(project)
            val indexPaths = getConnektFilesFromIndex(scope).map { it.path }
            // Scratch entries that have no virtual file are dropped by mapNotNull.
            val scratchPaths = getConnektFilesFromScratch(project).mapNotNull { it.virtualFile }.map { it.path }
            // Index paths come first, then scratch paths, and duplicates are kept.
            indexPaths + scratchPaths
        }

        return ConnektFilesResponse(paths)
    }

}
