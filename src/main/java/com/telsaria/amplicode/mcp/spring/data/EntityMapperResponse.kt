/*
 * Serializable type with the same three nullable string fields as EntityDtoResponse.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
class EntityMapperResponse(
    val relatedEntityFqn: String?,
    val qualifiedName: String?,
    val pathInProject: String?
)
