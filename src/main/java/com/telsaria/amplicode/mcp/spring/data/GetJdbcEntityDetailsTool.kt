/*
 * Looks up one Spring Data JDBC entity by fully qualified name and returns its structure as an MCP
 * tool result: id field, plain attributes, relationships, cross-aggregate references pointing at
 * it, its aggregate root and, for roots, every owned member. The whole lookup runs inside one
 * smart read action, so every PSI and index access happens with indexes ready and under the read
 * lock. Plain attributes and relationships come from the entity's own attributes. `referencedBy`
 * scans every JDBC entity in production sources. The aggregate-root answer decides whether the
 * recursive member collection runs at all.
 */
package com.telsaria.amplicode.mcp.spring.data

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JdbcTableHelper
import com.telsaria.ampjpb.util.EntityUtil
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

class GetJdbcEntityDetailsTool : McpToolset {
    override val category: McpToolCategory = McpToolCategory.SPRING_DATA

    @McpTool("get_jdbc_entity_details")
    @McpDescription(
        """
        |Get complete Spring Data JDBC entity structure including fields, relationships, and aggregate references.
        |
        |When to use:
        |- Understanding JDBC entity structure for read-only analysis (writing queries, creating DTOs, understanding domain model)
        |- Identifying aggregate roots vs. owned child entities
        |- Finding which aggregate roots own this entity (referencedBy)
        |- Understanding AggregateReference cross-aggregate links
        |
        |When NOT to use:
        |- You plan to modify the entity class afterward — read the file directly instead
        |
        |Returns:
        |- idField: Primary key field information
        |- attributes: Regular entity fields with types
        |- relationships: owned entities (ONE_TO_ONE, ONE_TO_MANY), cross-aggregate references (AGGREGATE_REFERENCE), embedded objects (EMBEDDED)
        |   - idField is set only for AGGREGATE_REFERENCE (the ID type from AggregateReference<T, ID>)
        |- referencedBy: which other JDBC entities reference this one via AggregateReference (cross-aggregate links)
        |   - ownerEntityFqn: the entity directly holding the AggregateReference field
        |   - aggregateRootFqn: the aggregate root that transitively owns ownerEntity (null if ownerEntity is already the aggregate root)
        |- aggregateRootFqn: FQN of the aggregate root this entity belongs to; null means this entity IS the aggregate root
        |- aggregates: all entities owned by this aggregate root (recursively); null when this entity is not an aggregate root
        |   - entityFqn: FQN of the owned child entity
        |   - fieldName: field in ownerEntityFqn that holds this child
        |   - ownerEntityFqn: entity that directly owns this child (may differ from aggregate root for deeply nested children)
        |   - cardinality: ONE_TO_ONE or ONE_TO_MANY
        |- tableName: DB table name
    """
    )
    suspend fun getJdbcEntityDetails(
        @McpDescription("Fully qualified name of the JDBC entity (e.g., 'com.example.domain.Order')")
        entityFqn: String
    ): JdbcEntityDetailsResponse {
        val project = currentCoroutineContext().getProject()
        // Everything that touches PSI or the domain entity index must stay inside this block;
        // moving a lookup out of it would read PSI without the read lock or before indexing
        // finishes.
        return smartReadAction(project) {
            val domainEntitySearch = DomainEntitySearch.getInstance(project)

            // `mcpFail` is used where a value is expected, so it ends the call here instead of
            // returning, and the client receives the message.
            val entityPsi = domainEntitySearch.findByQualifiedName(entityFqn)
                ?: mcpFail("Entity '$entityFqn' not found")

            // A class can be a domain entity without being JDBC. The safe cast turns a JPA entity
            // into the error below rather than a cast exception.
            val entityModel = EntityUtil.toSpecificEntity(entityPsi) as? JdbcTablePsi
                ?: mcpFail("'$entityFqn' is not a Spring Data JDBC entity. Use get_entity_details for JPA entities.")

            // Null when the entity has no id attribute. A missing type label becomes "Unknown"
            // instead of dropping the field.
            val idField = entityModel.idAttributeOrNull?.let { idAttr ->
                IdFieldInfo(
                    name = idAttr.name,
                    type = idAttr.type?.label ?: "Unknown"
                )
            }

            // Only JDBC-specific attributes are considered here, in both the simple list and the
            // relationship list.
            val allAttrs = entityModel.allAttributes.filterIsInstance<JdbcAttributePsi>()

            // Regular simple attributes — exclude relationship types shown separately
            val simpleAttributes = allAttrs
                .filter { it.mappingType != EntityAttribute.MappingType.EMBEDDED && it.mappingType != EntityAttribute.MappingType.ASSOCIATION }
                .map { "${it.type.fqn ?: "Unknown"} ${it.name}" }

            // The branch order decides the type. EMBEDDED wins first, then AggregateReference,
            // then cardinality. An `AggregateReference<Customer, Long>` field is reported as
            // AGGREGATE_REFERENCE with the `Long` FQN as its id type, even if it also carries a
            // cardinality. Attributes matching no branch are left out of this list.
            val relationships = allAttrs.mapNotNull { attr ->
                val targetEntity = attr.type.fqn ?: "Unknown"
                when {
                    attr.mappingType == EntityAttribute.MappingType.EMBEDDED -> JdbcEntityRelationship(attr.name, JdbcRelationType.EMBEDDED, targetEntity)
                    // AggregateReference takes priority over cardinality
                    attr.isAggregateReference -> JdbcEntityRelationship(attr.name, JdbcRelationType.AGGREGATE_REFERENCE, targetEntity, attr.aggregateReferencedIdType.fqn)
                    attr.cardinality == EntityAttribute.Cardinality.ONE_TO_ONE -> JdbcEntityRelationship(attr.name, JdbcRelationType.ONE_TO_ONE, targetEntity)
                    attr.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY -> JdbcEntityRelationship(attr.name, JdbcRelationType.ONE_TO_MANY, targetEntity)
                    else -> null
                }
            }

            // Cross-aggregate references: find all JDBC entities where any AGGREGATE_REFERENCE
            // attribute type FQN equals this entity's FQN. Scans AGGREGATE_REFERENCE-typed attributes only.
            val scope = GlobalSearchScopesCore.projectProductionScope(project)

            // Each matching attribute yields its own entry. An entity holding two
            // AggregateReference fields to this class appears twice, and a self-reference is
            // included too.
            val referencedBy = domainEntitySearch
                .getDomainClasses(DomainEntityType.JDBC, scope)
                .flatMap { otherEntityPsi ->
                    val otherEntity = JdbcTablePsi.getInstance(otherEntityPsi)
                    // Entities without a qualified name cannot be reported as owners, so they
                    // contribute nothing.
                    val ownerEntityFqn = otherEntity.fqn ?: return@flatMap emptyList()
                    otherEntity.allAttributes
                        .filterIsInstance<JdbcAttributePsi>()
                        .filter { it.isAggregateReference && it.type.fqn == entityFqn }
                        .map { attr ->
                            val aggregateRootFqn = com.telsaria.ampjpb.ui.toolwindow.structure.node2.JdbcTableHelper
                                .getAggregateRoots(project, otherEntityPsi).firstOrNull()
                                ?.qualifiedName
                                ?.takeIf { it != ownerEntityFqn } // null if owner is already the root
                            // The root lookup above runs once per matching attribute, not once per
                            // entity, so several matches in one owner repeat the same lookup.
                            JdbcReferencedBy(
                                ownerEntityFqn = ownerEntityFqn,
                                fieldName = attr.name,
                                aggregateRootFqn = aggregateRootFqn
                            )
                        }
                }

            // aggregateRootFqn: if this entity is not the aggregate root, report the root it belongs to
            val aggregateRootFqn = com.telsaria.ampjpb.ui.toolwindow.structure.node2.JdbcTableHelper
                .getAggregateRoots(project, entityPsi).firstOrNull()
                ?.qualifiedName
                ?.takeIf { it != entityFqn }

            // aggregates: if this entity IS an aggregate root, collect all nested aggregates recursively
            val aggregates = if (aggregateRootFqn == null) collectAggregateMembers(entityModel) else null

            // `aggregates` and `aggregateRootFqn` are never both set. A null root means this
            // entity is the root, and only then are members collected.
            JdbcEntityDetailsResponse(
                pathInProject = entityPsi.containingFile.getProjectPath(),
                tableName = entityModel.table,
                aggregateRootFqn = aggregateRootFqn,
                aggregates = aggregates,
                idField = idField,
                attributes = simpleAttributes,
                relationships = relationships,
                referencedBy = referencedBy
            )
        }
    }

    /**
     * Recursively collects all entities owned by [owner] within the aggregate.
     * [visited] guards against infinite loops in cyclic structures.
     */
    private fun collectAggregateMembers(
        owner: JdbcTablePsi,
        visited: MutableSet<String> = mutableSetOf()
    ): List<JdbcAggregateMember> {
        // An owner without a qualified name cannot be tracked in `visited`, so its subtree is
        // skipped.
        val ownerFqn = owner.fqn ?: return emptyList()
        // `visited` is shared across the whole recursion, so each owner is expanded at most once.
        // If A owns B and C, and both own D, then D is listed twice, once with owner B and once
        // with owner C, but D's own children appear only once.
        if (!visited.add(ownerFqn)) return emptyList()

        // Only non-aggregate associations are followed. AggregateReference links point into other
        // aggregates and are therefore never walked.
        return JdbcTableHelper.getAllNonAggregateAssociations(owner as EntityPsi)
            .flatMap { attr ->
                val childFqn = attr.type.fqn ?: return@flatMap emptyList()
                // A child whose type is not a JDBC table is skipped entirely, even when its FQN is
                // known.
                val childEntity = attr.type as? JdbcTablePsi ?: return@flatMap emptyList()
                // Every cardinality other than ONE_TO_MANY, including a missing one, is reported
                // as ONE_TO_ONE.
                val cardinality = if (attr.cardinality == EntityAttribute.Cardinality.ONE_TO_MANY)
                    JdbcCardinality.ONE_TO_MANY else JdbcCardinality.ONE_TO_ONE
                // Each child is listed immediately before its own descendants, giving a
                // depth-first, pre-order list.
                listOf(
                    JdbcAggregateMember(
                        entityFqn = childFqn,
                        fieldName = attr.name,
                        ownerEntityFqn = ownerFqn,
                        cardinality = cardinality
                    )
                ) + collectAggregateMembers(childEntity, visited)
            }
            .toList()
    }
}
