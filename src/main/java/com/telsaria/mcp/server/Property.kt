/*
 * Serializable schema property with a required type plus optional description, enum values and
 * items.
 */
package com.telsaria.mcp.server

import kotlinx.serialization.Serializable

@Serializable
data class Property(
    val type: String,
    val description: String? = null,
    val enum: List<String>? = null,
    val items: ItemsSchemaDto? = null
)
