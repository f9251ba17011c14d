/*
 * Serializable response carrying a project path, table name, optional aggregate and id details,
 * and lists of attributes, relationships and incoming references.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Only the aggregate and id properties default to null; the three lists have no default and must
 * always be supplied.
 */
@Serializable
data class JdbcEntityDetailsResponse(
    val pathInProject: String?,
    val tableName: String?,
    val aggregateRootFqn: String? = null,
    val aggregates: List<JdbcAggregateMember>? = null,
    val idField: IdFieldInfo? = null,
    val attributes: List<String>,
    val relationships: List<JdbcEntityRelationship>,
    val referencedBy: List<JdbcReferencedBy>
)
