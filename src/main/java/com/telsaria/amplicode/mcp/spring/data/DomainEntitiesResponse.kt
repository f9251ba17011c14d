/*
 * Serializable wrapper whose entity responses are encoded under the "data" key.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
class DomainEntitiesResponse(
    val data: List<EntityResponse>
)
