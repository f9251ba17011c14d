/*
 * Serializable enum of the three JPA entity kinds, which kotlinx encodes by constant name.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
enum class EntityType {
    ENTITY, MAPPED_SUPERCLASS, EMBEDDABLE
}
