/*
 * Serializable record of three nullable strings; one element of the dtos list.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
class EntityDtoResponse(
    val relatedEntityFqn: String?,
    val qualifiedName: String?,
    val pathInProject: String?

)
