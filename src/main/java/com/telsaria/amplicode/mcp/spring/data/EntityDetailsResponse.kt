/*
 * Holds a serializable snapshot of one entity: id field, attributes, relationships, incoming
 * references, type and inheritance details.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * The generated serializer needs every property type, such as IdFieldInfo and EntityType, to be
 * serializable too.
 */
@Serializable
data class EntityDetailsResponse(
    val pathInProject: String?,
    val idField: IdFieldInfo?,
    val attributes: List<String>,
    val relationships: List<EntityRelationship>,
    val referencedBy: List<ReferencedBy>,
    val entityType: EntityType,
    val parentFqn: String?,
    val inheritanceType: InheritanceType?,
)
