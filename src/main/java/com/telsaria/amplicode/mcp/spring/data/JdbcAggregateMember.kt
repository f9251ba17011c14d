package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Records an entity that participates in another aggregate root's boundary through a JDBC relationship.
 */
@Serializable
data class JdbcAggregateMember(
    val entityFqn: String,
    val fieldName: String,
    val ownerEntityFqn: String,
    val cardinality: JdbcCardinality,
)
