package com.telsaria.mcp.server

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Extension point for providing MCP tools.
 */
interface McpToolset {

    /**
     * The category of the MCP tools in this toolset. Defaults to [McpToolCategory.OTHER].
     *
     * @return The default category for the tools in this toolset
     */
    val category: McpToolCategory
        get() = McpToolCategory.OTHER

    /**
     * Toolsets come from plugins registered under this extension point. allToolsets reads
     * extensionList again on each access rather than caching it, so toolsets added or removed at
     * runtime are reflected.
     */
    companion object {
        /**
         * Extension point name for registering MCP toolsets.
         */
        val EP_NAME: ExtensionPointName<McpToolset> =
            ExtensionPointName("com.telsaria.mcp.mcpToolset")

        /**
         * Gets all registered MCP toolsets.
         */
        val allToolsets: List<McpToolset>
            get() = EP_NAME.extensionList
    }
}
