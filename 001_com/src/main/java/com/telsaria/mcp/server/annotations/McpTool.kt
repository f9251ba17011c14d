package com.telsaria.mcp.server.annotations

/**
 * Marks a member function of an [com.telsaria.mcp.server.McpToolset] as an MCP tool. The tool's name is [value]
 * (or [name]); [dependsOn] names the tools it needs: it is dropped while one of them is disabled.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class McpTool(val value: String = "", val name: String = "", vararg val dependsOn: String)
