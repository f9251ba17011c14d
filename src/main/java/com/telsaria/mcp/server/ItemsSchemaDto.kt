/*
 * Serializable item schema: a type name plus an optional list of allowed values.
 */
package com.telsaria.mcp.server

import kotlinx.serialization.Serializable

@Serializable
data class ItemsSchemaDto(
    val type: String,
    val enum: List<String>? = null
)
