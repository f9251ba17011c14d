/*
 * Serializable holder of a repository's entityFqn, qualified name and project path, each of which
 * may be null.
 */
package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

@Serializable
class EntityRepository (
        val entityFqn: String?,
        val qualifiedName: String?,
        val pathInProject: String?
)
