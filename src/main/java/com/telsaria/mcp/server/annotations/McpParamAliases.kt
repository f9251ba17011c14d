package com.telsaria.mcp.server.annotations

/**
 * Other argument names a tool parameter accepts besides its own.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class McpParamAliases(vararg val names: String)
