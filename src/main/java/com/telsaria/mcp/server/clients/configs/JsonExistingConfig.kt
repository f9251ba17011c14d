/*
 * Decodes an existing server entry from JSON, ignoring unknown keys; every field is optional and
 * defaults to null.
 */
package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonIgnoreUnknownKeys
import kotlinx.serialization.json.JsonNames

@Serializable
@JsonIgnoreUnknownKeys
class JsonExistingConfig(
    override val command: String? = null,
    override val args: List<String>? = null,
    override val env: Map<String, String>? = null,
    @JsonNames("url", "serverUrl") override val url: String? = null,
    override val type: String? = null
) : ExistingConfig {
    override var name: String? = null
}
