/*
 * Serializable wrapper that holds a list of EntityDtoResponse entries under dtos.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
class EntityDtosResponse(
    val dtos: List<EntityDtoResponse>
)
