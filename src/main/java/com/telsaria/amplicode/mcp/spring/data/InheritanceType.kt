package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * JPA inheritance strategy used by an entity.
 */
@Serializable
enum class InheritanceType {
    /**
     * The first three mirror JPA inheritance strategies; NONE has no JPA counterpart.
     */
    SINGLE_TABLE, JOINED, TABLE_PER_CLASS, NONE
}
