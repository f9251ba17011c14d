/*
 * Serializable module record: name, whether Java classes need Lombok, and an optional build file
 * path.
 */
package com.telsaria.amplicode.mcp.spring

import com.telsaria.mcp.server.annotations.McpDescription
import kotlinx.serialization.Serializable

@Serializable
class ModuleInfo(
    val name: String,
    @property:McpDescription(description = "Need to use Lombok annotations for Java classes")
    val useLombok: Boolean,
    val buildFile: String?
)
