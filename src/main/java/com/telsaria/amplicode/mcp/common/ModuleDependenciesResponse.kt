/*
 * Serializable response carrying a list of ModuleDependency entries under dependencies.
 */
package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

@Serializable
class ModuleDependenciesResponse(
    val dependencies: List<ModuleDependency>
)
