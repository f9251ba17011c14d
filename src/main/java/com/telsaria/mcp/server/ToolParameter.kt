package com.telsaria.mcp.server

import kotlin.reflect.KClass

/**
 * A value parameter of an MCP tool function, as the input schema describes it.
 */
internal data class ToolParameter(
    val name: String,
    val description: String?,
    val type: KClass<*>,
    val isOptional: Boolean,
    val isEnum: Boolean,
    val enumValues: List<String>?,
    val itemEnumValues: List<String>?,
)
