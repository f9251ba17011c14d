/*
 * Looks up a JPA entity by qualified name and describes it for an MCP client: its id field, plain
 * attributes, relationships, type metadata and the fields of other entities that point back at it.
 * The target is resolved through EntitySearch, first as a model and then as a PSI class, and both
 * lookups must succeed or the call fails. The inbound references come from a separate scan of
 * every production entity through DomainEntitySearch. All of this runs inside a single smart read
 * action and returns one EntityDetailsResponse.
 */
package com.telsaria.amplicode.mcp.spring.data

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.openapi.application.smartReadAction
import com.intellij.psi.search.GlobalSearchScopesCore
import kotlinx.coroutines.currentCoroutineContext

/**
 * Holds no state of its own, so each tool call is independent and reads everything fresh from the
 * project's indexes.
 */
class GetEntityDetailsTool : McpToolset {

    override val category = McpToolCategory.SPRING_DATA

    @McpTool("get_entity_details")
    @McpDescription(
        """
        |Get complete JPA entity structure including fields, relationships, and inverse references.
        |
        |When to use:
        |- Understanding JPA entity structure for read-only analysis (writing queries, creating DTOs, understanding domain model)
        |- Finding which other entities reference this one (referencedBy)
        |- Understanding cascade operations and their impact
        |
        |When NOT to use:
        |- You plan to modify the entity class afterward — read the file directly instead
        |
        |Returns:
        |- idField: Primary key field information
        |- attributes: Regular entity fields with types
        |- relationships: JPA relationships with fetchTypes (LAZY/EAGER), cascadeTypes, and target entities
        |- referencedBy: Which other entities reference this one (inverse relationships)
        |- entityType, parentFqn, inheritanceType: Entity metadata
    """
    )
    /**
     * The project is not a parameter; it is taken from the coroutine context of the MCP call.
     * entityFqn must match exactly, e.g. 'com.example.domain.User'; a simple name like 'User'
     * would not resolve.
     */
    suspend fun getEntityDetails(
        @McpDescription("Fully qualified name of the entity (e.g., 'com.example.domain.User')")
        entityFqn: String,
    ): EntityDetailsResponse {
        val project = currentCoroutineContext().getProject()
        // All PSI and index access runs inside this smart read action, which waits for indexing to
        // finish; the entity searches would not be reliable during dumb mode.
        return smartReadAction(project) {
            // This search serves only the lookup of the target entity; the reverse-reference scan
            // further down uses DomainEntitySearch instead.
            val entitySearch = EntitySearch.getInstance(project)

            // An unknown name ends the call here with an error, before any PSI work is done.
            val entityModel = entitySearch.findEntityByQualifiedName(entityFqn)
                ?: mcpFail("Entity $entityFqn not found")

            // The model can exist without a resolvable PSI class, so this is checked separately to
            // give a distinct failure message.
            val entityPsiClass = entitySearch.findEntityPsiClass(entityModel)
                ?: mcpFail("Entity PSI class for $entityFqn not found")

            val containingFile = entityPsiClass.containingFile
            // Reported as pathInProject so the client can open the entity's source file.
            val pathInProject = containingFile.getProjectPath()

            // Entity type
            val entityType = when {
                // The branches are tried in order, so a model flagged both persistent and mapped
                // superclass reports ENTITY. A model with none of the three flags also falls back
                // to ENTITY.
                entityModel.isPersistentEntity -> EntityType.ENTITY
                entityModel.isMappedSuperclass -> EntityType.MAPPED_SUPERCLASS
                entityModel.isEmbeddable -> EntityType.EMBEDDABLE
                else -> EntityType.ENTITY
            }

            // ID field
            val idField = entityModel.idAttributeOrNull?.let { attr ->
                IdFieldInfo(
                    name = attr.name,
                    type = attr.type?.label ?: "Unknown",
                )
            }

            // Read once and split into two disjoint lists by the same three mapping types:
            // ASSOCIATION, EMBEDDED and ELEMENT_COLLECTION go to relationships and every other
            // attribute goes to attributes, so each attribute lands in exactly one of them.
            val allAttributes = entityModel.allAttributes
            // An ASSOCIATION whose cardinality matches none of the four kinds gets a null relation
            // type and is dropped by mapNotNull, so it appears in neither list.
            val relationships = allAttributes
                .filter { attr ->
                    attr.mappingType == EntityAttribute.MappingType.ASSOCIATION ||
                            attr.mappingType == EntityAttribute.MappingType.EMBEDDED ||
                            attr.mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION
                }
                .mapNotNull { attr ->
                    val relationType = when {
                        // Mapping type is checked before cardinality. An element collection
                        // therefore reports ELEMENT_COLLECTION even when its cardinality is
                        // ONE_TO_MANY.
                        attr.mappingType == EntityAttribute.MappingType.EMBEDDED -> RelationType.EMBEDDED
                        attr.mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION -> RelationType.ELEMENT_COLLECTION
                        attr.cardinality == EntityAttribute.Cardinality.ONE_TO_ONE -> RelationType.ONE_TO_ONE
                        attr.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY -> RelationType.ONE_TO_MANY
                        attr.cardinality == EntityAttribute.Cardinality.MANY_TO_ONE -> RelationType.MANY_TO_ONE
                        attr.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY -> RelationType.MANY_TO_MANY
                        else -> null
                    } ?: return@mapNotNull null

                    // When the target type is unresolved, targetEntity becomes "Unknown" and the
                    // entry is still kept. A fetch type other than LAZY or EAGER becomes null.
                    // cascadeTypes is null both when no cascades are set and when none of them
                    // map, never an empty list. mappedBy is passed through unchanged.
                    EntityRelationship(
                        fieldName = attr.name,
                        relationType = relationType,
                        targetEntity = attr.type?.fqn ?: "Unknown",
                        fetchType = when (attr.fetchType) {
                            EntityAttribute.FetchType.LAZY -> FetchType.LAZY
                            EntityAttribute.FetchType.EAGER -> FetchType.EAGER
                            else -> null
                        },
                        cascadeTypes = attr.cascadeTypes
                            ?.mapNotNull { cascade ->
                                when (cascade) {
                                    // Cascade kinds with no counterpart here are silently dropped
                                    // rather than failing the call.
                                    EntityAttribute.CascadeType.ALL -> CascadeType.ALL
                                    EntityAttribute.CascadeType.PERSIST -> CascadeType.PERSIST
                                    EntityAttribute.CascadeType.MERGE -> CascadeType.MERGE
                                    EntityAttribute.CascadeType.REMOVE -> CascadeType.REMOVE
                                    EntityAttribute.CascadeType.REFRESH -> CascadeType.REFRESH
                                    EntityAttribute.CascadeType.DETACH -> CascadeType.DETACH
                                    else -> null
                                }
                            }
                            ?.takeIf { it.isNotEmpty() },
                        mappedBy = attr.mappedBy,
                    )
                }

            // Regular attributes (non-relationships)
            val attributes = allAttributes
                .filter { attr ->
                    attr.mappingType != EntityAttribute.MappingType.ASSOCIATION &&
                            attr.mappingType != EntityAttribute.MappingType.EMBEDDED &&
                            attr.mappingType != EntityAttribute.MappingType.ELEMENT_COLLECTION
                }
                .map { attr ->
                    "${attr.type?.fqn ?: "Unknown"} ${attr.name}"
                }

            // Parent entity
            val parentFqn = entityModel.parentFqn

            // Inheritance type
            val inheritanceType = when (entityModel.inheritanceType) {
                // This when has no else branch, so it must cover every value of
                // Entity.InheritanceType plus null; a new value there needs a branch here to
                // compile.
                Entity.InheritanceType.SINGLE_TABLE -> InheritanceType.SINGLE_TABLE
                Entity.InheritanceType.JOINED -> InheritanceType.JOINED
                Entity.InheritanceType.TABLE_PER_CLASS -> InheritanceType.TABLE_PER_CLASS
                // A missing inheritance strategy maps to NONE rather than null, so callers always
                // get a value.
                null -> InheritanceType.NONE
            }

            // Built by mutation because a single attribute may be skipped mid-iteration; order
            // follows the entity and attribute iteration order.
            val referencedBy = mutableListOf<ReferencedBy>()
            // Enumerates all entities in the given scope, including the target itself. An entity
            // with a field of its own type therefore lists itself in referencedBy.
            val domainEntitySearch = DomainEntitySearch.getInstance(project)
            val scope = GlobalSearchScopesCore.projectProductionScope(project)
            // Every entity in production sources is scanned, so test-only entities never appear in
            // referencedBy and the cost grows with the number of entities times their attributes.
            domainEntitySearch.getAllWrapEntities(scope).forEach { projectEntity ->
                projectEntity.getAttributes().forEach { attribute ->
                    if (attribute is EntityAttributePsi &&
                        (attribute !is JdbcAttributePsi || attribute.isAggregateReference) &&
                        attribute.type.fqn == entityFqn
                    ) {
                        // Only PSI-backed attributes whose type fqn equals entityFqn reach this
                        // point, and JDBC attributes count only when they are aggregate
                        // references. The same mapping-type-then-cardinality order as the
                        // relationships block applies here. Where that block drops an unmatched
                        // entry via mapNotNull, here return@forEach leaves just the inner lambda
                        // and skips only this attribute.
                        val relationType = when {
                            attribute.mappingType == EntityAttribute.MappingType.EMBEDDED -> RelationType.EMBEDDED
                            attribute.mappingType == EntityAttribute.MappingType.ELEMENT_COLLECTION -> RelationType.ELEMENT_COLLECTION
                            attribute.cardinality == EntityAttribute.Cardinality.ONE_TO_ONE -> RelationType.ONE_TO_ONE
                            attribute.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY -> RelationType.ONE_TO_MANY
                            attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_ONE -> RelationType.MANY_TO_ONE
                            attribute.cardinality == EntityAttribute.Cardinality.MANY_TO_MANY -> RelationType.MANY_TO_MANY
                            else -> return@forEach
                        }
                        // One entry is added per matching attribute, not per entity. For example,
                        // an Order with billingUser and shippingUser fields of type User adds two
                        // entries for Order.
                        referencedBy.add(
                            ReferencedBy(
                                entityFqn = projectEntity.fqn,
                                fieldName = attribute.name,
                                relationType = relationType,
                            )
                        )
                    }
                }
            }
            // Fields that could not be determined are carried as null or "Unknown" rather than
            // failing the whole call.
            EntityDetailsResponse(
                pathInProject = pathInProject,
                idField = idField,
                attributes = attributes,
                relationships = relationships,
                referencedBy = referencedBy,
                entityType = entityType,
                parentFqn = parentFqn,
                inheritanceType = inheritanceType,
            )
        }
    }
}
