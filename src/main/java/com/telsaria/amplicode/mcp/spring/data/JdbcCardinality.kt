package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Cardinality of a JDBC relationship.
 */
@Serializable
enum class JdbcCardinality {
    /**
     * Values serialize by constant name, so renaming one changes the serialized output.
     */
    ONE_TO_ONE, ONE_TO_MANY
}
