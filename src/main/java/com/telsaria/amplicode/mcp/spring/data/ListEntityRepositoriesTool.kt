/*
 * Exposes an MCP tool that lists Spring Data repositories, either every repository in a scope or
 * only those for one entity. The tool method takes the project from the coroutine context and does
 * all lookups inside a smart read action, which waits until indexing is finished. A search scope
 * built from the optional module name limits the repository search. When an entity name is given,
 * EntitySearch resolves it to a PSI class before repositories are filtered by that class;
 * otherwise each repository's domain class is looked up on its own.
 */
package com.telsaria.amplicode.mcp.spring.data

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.currentCoroutineContext

class ListEntityRepositoriesTool : McpToolset {
    override val category: McpToolCategory = McpToolCategory.SPRING_DATA
    @McpTool("list_entity_repositories")
    @McpDescription(
        """
        |Lists Spring Data repositories in the project.
        |
        |When to use:
        |- Need to find repository for a specific entity (pass entityFqn)
        |- Need to see all repositories in the project
    """
    )
    suspend fun listEntityRepositories(
        @McpDescription("Fully qualified name of the entity")
        entityFqn: String? = null,
        @McpDescription(
            """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null,
    ): ListEntityRepositoriesResponse {
        // The project comes from the coroutine context, so the method works only when called from
        // an MCP tool call.
        val project = currentCoroutineContext().getProject()
        return smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)
            val repositorySearch = RepositorySearch.getInstance(project)
            // The entity branch fails the call instead of returning an empty list when the name
            // cannot be resolved.
            if (entityFqn != null) {
                val entitySearch = EntitySearch.getInstance(project)
                val entity = entitySearch.findEntityByQualifiedName(entityFqn)
                val pc = entity?.let { entitySearch.findEntityPsiClass(it) }
                // A missing entity, a missing PSI class or a null qualified name all end here, and
                // the resolved name, not the raw argument, filters the search.
                val qualifiedName = pc?.qualifiedName ?: mcpFail("Entity $entityFqn not found")
                // Each result repeats the caller's entityFqn string as given.
                ListEntityRepositoriesResponse(
                    repositorySearch.getRepositories(searchScope, qualifiedName)
                        .map { repository ->
                            EntityRepository(
                                entityFqn,
                                repository.qualifiedName,
                                repository.containingFile.getProjectPath()
                            )
                        })
            } else {
                ListEntityRepositoriesResponse(
                    repositorySearch.getRepositories(searchScope)
                        .map {
                            // The domain class may not resolve, so the entity name in a result can
                            // be null.
                            EntityRepository(
                                repositorySearch.getDomainClass(it)?.qualifiedName,
                                it.qualifiedName,
                                it.containingFile.getProjectPath()
                            )
                        })
            }
        }
    }
}
