/*
 * Serializable dependency record: groupId and version may be null, but artifactId and scope are
 * required.
 */
package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

@Serializable
class ModuleDependency(
    val groupId: String?,
    val artifactId: String,
    val version: String?,
    val scope: String
)
