/*
 * Provides two MCP tools that report, for domain entities, the DTO classes and the MapStruct
 * mapper classes related to them. Each tool takes the project from the current coroutine context
 * and does all its PSI and index work inside one smartReadAction block. With no entityFqn, it
 * walks every entity in the search scope and flattens each entity's matches into one list. With an
 * entityFqn, it first checks that the entity exists and fails the call through mcpFail if it does
 * not. Every match becomes a response row holding the entity name, the class name and its project
 * path.
 */
package com.telsaria.amplicode.mcp.spring.data

import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructMapper
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.util.toPsiType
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

internal class ListEntityDtosTool : McpToolset {

    override val category = McpToolCategory.SPRING_DATA

    @McpTool("list_entity_dtos")
    @McpDescription("""
        |Lists DTOs associated with entities.
        |
        |When to use:
        |- Need to find existing DTOs for an entity before creating a new one
        |- Need to understand data transfer layer structure
        |
        |Optional: pass entityFqn to filter DTOs for a specific entity.
    """)
    suspend fun listEntityDtos(
        @McpDescription("Fully qualified name of the related entity")
        entityFqn: String? = null,
        @McpDescription(description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null
    ): EntityDtosResponse {
        val project = currentCoroutineContext().getProject()
        // smartReadAction waits until indexing is finished and then runs under a read lock, which
        // the entity, DTO and PSI file lookups below need.
        val entityRepositories = smartReadAction(project) {
            val entitySearch = DomainEntitySearch.getInstance(project)
            val dtoService = EntityDtoService.getInstance(project)
            // moduleName narrows only this branch's walk over all entities; when entityFqn is
            // given, the scope is never computed and DTOs are looked up for that name alone.
            val dtos = if (entityFqn == null) {
                val scope = getSearchScope(project, moduleName)
                entitySearch.getAllWrapEntities(scope)
                    .flatMap { entity ->
                        val entityFqn = entity.fqn!!
                        dtoService.getDtosForEntity(entityFqn).map {
                            EntityDtoResponse(
                                relatedEntityFqn = entityFqn,
                                qualifiedName = it.qualifiedName,
                                pathInProject = it.containingFile.getProjectPath()
                            )
                        }
                    }
            } else {
                // The existence check runs before any DTO lookup, so an unknown name ends the call
                // with an error instead of producing a list.
                if (entitySearch.findByQualifiedName(entityFqn) == null) {
                    mcpFail("Entity $entityFqn not found")
                }

                dtoService.getDtosForEntity(entityFqn).map {
                    EntityDtoResponse(
                        relatedEntityFqn = entityFqn,
                        qualifiedName = it.qualifiedName,
                        pathInProject = it.containingFile.getProjectPath()
                    )
                }
            }
            EntityDtosResponse(dtos)
        }
        return entityRepositories
    }

    @McpTool("list_entity_mappers")
    @McpDescription("""
        |Lists MapStruct mappers associated with entities.
        |
        |When to use:
        |- Need to find existing mappers for an entity
        |- Need to understand entity-to-DTO mapping structure
        |
        |Optional: pass entityFqn to filter mappers for a specific entity.
    """)
    suspend fun listEntityMappers(
        @McpDescription("Fully qualified name of the related entity")
        entityFqn: String? = null,
        @McpDescription(description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null
    ): EntityMappersResponse {
        val project = currentCoroutineContext().getProject()
        val entityMappers = smartReadAction(project) {
            val scope = getSearchScope(project, moduleName)
            val entitySearch = DomainEntitySearch.getInstance(project)
            val mapStructSearch = MapStructSearch.getInstance(project)
            // All mappers in the scope are queried once per call and turned into a list, so each
            // entity below filters the same list instead of searching again; the scope applies in
            // both branches, so mappers outside the module are never reported.
            val allMappers = mapStructSearch.queryMapStructMappers(scope)
                .map { MapStructMapper(it) }
                .toList()

            val mappers = if (entityFqn == null) {
                entitySearch.getAllWrapEntities(scope).flatMap { entity ->
                    val pc = entity.psiClass
                    // An entity with no PSI class, or one whose type cannot be built, contributes
                    // no rows instead of failing the call.
                    val entityType = pc?.toPsiType()
                    if (entityType != null) {
                        allMappers.filter { mapper ->
                            mapper.isRelatesToType(entityType)
                        }.map {
                            it.mapperPsiClass
                        }.map {
                            EntityMapperResponse(
                                relatedEntityFqn = entity.fqn,
                                qualifiedName = it.qualifiedName,
                                pathInProject = it.containingFile.getProjectPath()
                            )
                        }
                    } else emptyList()
                }
            } else {
                // mcpFail has to end the call here, because pc is used without a null check below.
                val pc = entitySearch.findByQualifiedName(entityFqn) ?: mcpFail("Entity $entityFqn not found")
                // Filtering uses the same isRelatesToType test as the all-entities branch, so a
                // mapper shows up for a named entity exactly when it would appear under that
                // entity in the full listing.
                allMappers.filter { mapper ->
                    mapper.isRelatesToType(pc.toPsiType())
                }.map { it.mapperPsiClass }.map {
                    EntityMapperResponse(
                        relatedEntityFqn = entityFqn,
                        qualifiedName = it.qualifiedName,
                        pathInProject = it.containingFile.getProjectPath()
                    )
                }
            }

            EntityMappersResponse(mappers)
        }
        return entityMappers
    }
}
