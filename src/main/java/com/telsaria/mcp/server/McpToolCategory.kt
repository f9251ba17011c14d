/*
 * Fixes the categories that MCP tools are grouped under. Each constant stores a resource-bundle
 * key rather than a label, and OTHER is the fallback McpToolset uses when a toolset names no
 * category.
 */
package com.telsaria.mcp.server

import com.telsaria.mcp.server.message.McpResourceBundle

/**
 * Categories for organizing MCP tools.
 */
enum class McpToolCategory(private val messageKey: String) {
    PROJECT("mcp.tool.category.project"),
    SPRING_CORE("mcp.tool.category.spring.core"),
    CONFIGURATION_PROPERTIES("mcp.tool.category.configuration.properties"),
    SPRING_DATA("mcp.tool.category.spring.data"),
    DB_MIGRATIONS("mcp.tool.category.db.migrations"),
    SPRING_WEB("mcp.tool.category.spring.web"),
    SPRING_SECURITY("mcp.tool.category.spring.security"),
    SPRING_PROFILES("mcp.tool.category.spring.profiles"),
    DOCKER("mcp.tool.category.docker"),
    KAFKA("mcp.tool.category.kafka"),
    CONNEKT("mcp.tool.category.connekt"),
    TESTS("mcp.tool.category.tests"),
    DEBUG("mcp.tool.category.debug"),
    OTHER("mcp.tool.category.other");

    /**
     * Computed on each read rather than stored, so the bundle is consulted only when this property
     * is accessed.
     */
    val displayName: String
        get() = McpResourceBundle.message(messageKey)
}
