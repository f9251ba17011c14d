/*
 * Holds a discovered tool's schemas, toolset and reflected function, and takes its category from
 * the toolset.
 */
package com.telsaria.mcp.server

import com.telsaria.mcp.server.annotations.McpClient
import kotlin.reflect.KFunction

class DiscoveredTool(
    val name: String,
    val descriptions: List<Description>,
    val inputSchema: SchemaDto,
    val outputSchema: SchemaDto?,
    val toolset: McpToolset,
    val function: KFunction<*>,
    val dependsOn: List<String> = emptyList()
) {
    val category: McpToolCategory
        get() = toolset.category

    val defaultDescription: String get() {
        // Picks the first description whose client is ANY, else the first description of any
        // client, else an empty string; e.g. other-client "a" then ANY "b" gives "b".
        return descriptions.firstOrNull { it.client == McpClient.ANY }?.description ?: descriptions.firstOrNull()?.description ?: ""
    }
}
