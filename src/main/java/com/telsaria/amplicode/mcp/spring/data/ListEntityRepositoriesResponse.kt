/*
 * Serializable response holding the EntityRepository list under the data field.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
class ListEntityRepositoriesResponse(
    val data: List<EntityRepository>
)
