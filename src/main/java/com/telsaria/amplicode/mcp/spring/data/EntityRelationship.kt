package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Only fieldName, relationType and targetEntity are required when decoding; the nullable options
 * default to null, meaning not specified.
 */
@Serializable
data class EntityRelationship(
    val fieldName: String,          // "routeId", "departureStop" etc.
    val relationType: RelationType, // ManyToOne, OneToMany, etc.
    val targetEntity: String,       // "Route", "Stop" etc.

    // Optional JPA relationship options
    val fetchType: FetchType? = null,             // EAGER, LAZY
    val cascadeTypes: List<CascadeType>? = null,  // PERSIST, REMOVE, etc.

    // For *ToMany relationships
    val mappedBy: String? = null                  // For bidirectional mapping
)
