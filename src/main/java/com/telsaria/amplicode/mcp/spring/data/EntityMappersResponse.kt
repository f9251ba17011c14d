/*
 * Wraps a list of entity mapper responses in one object for kotlinx serialization.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
class EntityMappersResponse(
    val mappers: List<EntityMapperResponse>,
)
