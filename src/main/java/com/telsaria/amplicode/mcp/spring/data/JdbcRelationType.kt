package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Type of relationship in Spring Data JDBC
 */
@Serializable
enum class JdbcRelationType {
    /**
     * Serialized by constant name, so renaming a constant changes output.
     */
    ONE_TO_ONE,
    ONE_TO_MANY,
    AGGREGATE_REFERENCE,
    EMBEDDED
}
