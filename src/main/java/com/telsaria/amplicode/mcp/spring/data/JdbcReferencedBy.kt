package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Represents a relationship where an entity is referenced by another entity
 *
 * @property ownerEntityFqn The entity that contains the reference
 * @property fieldName The field name in the owner entity that references this entity
 * @property aggregateRootFqn Optional aggregate root
 */

@Serializable
data class JdbcReferencedBy(
    val ownerEntityFqn: String,
    val fieldName: String,
    val aggregateRootFqn: String? = null
)
