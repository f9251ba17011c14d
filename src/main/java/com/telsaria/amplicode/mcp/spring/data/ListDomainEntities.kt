/*
 * Lists a project's domain entity classes, optionally narrowed to one module and to names matching
 * a regex, as an MCP tool. The pattern is compiled first, then the search runs inside one smart
 * read action. Each domain entity type is queried in turn, and every hit becomes an entry holding
 * its qualified name, file path and type.
 */
package com.telsaria.amplicode.mcp.spring.data

import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.project
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.smartReadAction
import java.util.regex.PatternSyntaxException
import kotlinx.coroutines.currentCoroutineContext

class ListDomainEntities : McpToolset {
    override val category = McpToolCategory.SPRING_DATA

    @McpTool("list_all_domain_entities")
    @McpDescription(
        """
        |Lists all domain entities in the project across all supported Spring Data modules (Jakarta / Javax Persistence / Hibernate / Spring Data Jpa / Spring Data JDBC / Spring Data Relational).
        |
        |Returned `type` field values:
        |- JPA           — @Entity / @MappedSuperclass / @Embeddable (Jakarta/Javax Persistence)
        |- JDBC          — @Table (Spring Data JDBC / Spring Data Relational)
        |
        |When to use:
        |- Need to find entities by name pattern (supports regex via regexPattern param)
        |- Need to understand the domain model structure
    """
    )
    suspend fun listAllDomainEntities(
        @McpDescription("Regex pattern to search by entity name")
        regexPattern: String? = null,
        @McpDescription(description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null,
    ): DomainEntitiesResponse {
        // The project comes from the coroutine context, so the tool only works when called with a
        // project in that context.
        val project = currentCoroutineContext().project
        // The regex is compiled before the read action, so a bad pattern fails without any index
        // work; a null pattern means no filtering.
        val regex = regexPattern?.let {
            try {
                Regex(it)
            } catch (e: PatternSyntaxException) {
                // Turns the syntax error into a tool failure that quotes the pattern and the
                // parser's description.
                mcpFail("Invalid regex pattern '$it': ${e.description}")
            }
        }
        // A smart read action runs the block under read access once indexing is finished, which
        // the index-backed entity search needs.
        val entities = smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)
            val entitySearch = DomainEntitySearch.getInstance(project)

            // Results are grouped by type in the order of DomainEntityType.entries. The regex must
            // match the whole simple name, so "User" keeps User but drops UserEntity. Classes
            // without a name are dropped whenever a pattern is given.
            DomainEntityType.entries.flatMap { type ->
                entitySearch.getDomainClasses(type, searchScope)
                    .filter { entityClass -> regex == null || entityClass.name?.let { name -> regex.matches(name) } == true }
                    .map { entityClass -> EntityResponse(entityClass.qualifiedName, entityClass.containingFile.getProjectPath(), type) }
            }
        }
        return DomainEntitiesResponse(entities)
    }

}
