package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Represents a relationship field in a Spring Data JDBC entity
 *
 * @property fieldName The name of the field
 * @property relationType The type of relationship
 * @property targetEntity The target entity of the relationship
 * @property idField The name of the ID field for reference
 */

@Serializable
data class JdbcEntityRelationship(
    val fieldName: String,
    val relationType: JdbcRelationType,
    val targetEntity: String,
    val idField: String? = null
)
