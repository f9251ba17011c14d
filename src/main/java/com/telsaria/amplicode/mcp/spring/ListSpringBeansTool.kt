/*
 * Exposes an MCP tool that reports the project's Spring bean classes, tagged by kind. The call
 * takes the project from the coroutine context. Inside a smart read action, it builds a search
 * scope from the optional module name and queries BeanSearch once per requested kind. Each found
 * class becomes a SpringBeanInfo with its qualified name, kind and project path, and the list is
 * wrapped in ListSpringBeansResponse for serialization. Results follow the order of the requested
 * kinds.
 */
package com.telsaria.amplicode.mcp.spring

import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import kotlinx.coroutines.currentCoroutineContext

class ListSpringBeansTool : McpToolset {
    override val category: McpToolCategory = McpToolCategory.SPRING_CORE

    @McpTool(name = "list_spring_beans")
    @McpDescription(
        """
        |Lists Spring beans: Controllers, Services, Repositories, and Configurations.
        |
        |When to use:
        |- Finding all services, controllers, or repositories in the project
        |- Understanding project structure and component organization
        |- Before adding new beans to match existing patterns
        |
        |Key advantage over grep:
        |- Finds beans registered via @Bean methods (not just @Service/@Controller annotations)
        |- Handles @Configuration classes with @Bean factory methods
        |- Returns structured data with qualified names, bean kinds, and file paths
    """
    )
    suspend fun listSpringBeans(
        @McpDescription("Bean kinds to include. Omit to list all kinds. Valid values: REPOSITORY, SERVICE, CONTROLLER, CONFIGURATION.")
        beanKinds: List<BeanKind>? = null,
        @McpDescription(
            """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null
    ): ListSpringBeansResponse {
        val project = currentCoroutineContext().getProject()
        // smartReadAction waits for indexing to finish and holds a read lock, so the index queries
        // and PSI access inside see a consistent model; the block's last expression becomes the
        // return value.
        return smartReadAction(project) {
            val beanSearch = BeanSearch.getInstance(project)
            val searchScope = getSearchScope(project, moduleName)
            // Null beanKinds means every enum entry in declaration order. An empty list yields an
            // empty response, and a kind listed twice yields its beans twice. A class found under
            // two kinds appears once per kind.
            val classes = (beanKinds ?: BeanKind.entries).flatMap { beanKind ->
                val result = when (beanKind) {
                    BeanKind.REPOSITORY -> beanSearch.queryRepositories(searchScope)
                    BeanKind.SERVICE -> beanSearch.queryServices(searchScope)
                    BeanKind.CONTROLLER -> beanSearch.queryControllers(searchScope)
                    BeanKind.CONFIGURATION -> beanSearch.queryConfigurations(searchScope)
                }
                // A class with no qualified name is reported with an empty string instead of null.
                result.map { psiClass ->
                    SpringBeanInfo(
                        psiClass.qualifiedName.orEmpty(),
                        beanKind,
                        psiClass.containingFile.getProjectPath()
                    )
                }
            }
            ListSpringBeansResponse(classes.toList())
        }
    }
}
