/*
 * Kinds of entity reference kept in ReferencedBy, serialized by their constant names.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
enum class RelationType {
    ONE_TO_ONE,
    ONE_TO_MANY,
    MANY_TO_ONE,
    MANY_TO_MANY,
    EMBEDDED,
    ELEMENT_COLLECTION
}
