/*
 * Serializable object schema that maps property names to Property entries, with helpers that
 * encode it as JSON objects.
 */
package com.telsaria.mcp.server

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

@Serializable
data class SchemaDto(
    val type: String = "object",
    val properties: Map<String, Property>,
    val required: List<String> = emptyList()
) {
    /**
     * The default Json leaves out fields still at their default values, so type "object" and an
     * empty required list are dropped.
     */
    fun toJsonObject(): JsonObject = Json.encodeToJsonElement(this).jsonObject

    /**
     * Encodes only the map, so the property names become the top-level keys.
     */
    fun getPropertiesAsJsonObject(): JsonObject = Json.encodeToJsonElement(this.properties).jsonObject
}
