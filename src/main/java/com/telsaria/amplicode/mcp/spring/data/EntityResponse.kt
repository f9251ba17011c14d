/*
 * Serializable result carrying an entity's nullable qualified name and project path, plus its
 * required DomainEntityType.
 */
package com.telsaria.amplicode.mcp.spring.data

import com.telsaria.ampjpb.pojo.DomainEntityType
import kotlinx.serialization.Serializable

@Serializable
class EntityResponse (
        val qualifiedName: String?,
        val pathInProject: String?,
        val type: DomainEntityType
)
