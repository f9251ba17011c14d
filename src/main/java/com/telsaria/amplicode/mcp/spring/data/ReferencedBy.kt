package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * One entry describes a single referencing field of one entity.
 */
@Serializable
data class ReferencedBy(
    /** Fully qualified name of the entity that references the target */
    val entityFqn: String,
    /** Name of the field in that entity which contains a reference */
    val fieldName: String,
    /** Type of reference */
    val relationType: RelationType
)
