package com.telsaria.mcp.server.annotations

/**
 * Marks a member function of an [com.telsaria.mcp.server.McpToolset] as an MCP tool. The tool's name is [value]
 * (or [name]); [dependsOn] names the tool it needs (empty: none): it is dropped while that one is disabled.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class McpTool(val value: String = "", val name: String = "", val dependsOn: String = "")
