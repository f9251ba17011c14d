/*
 * Holds one server entry from an existing config, with every field optional so absent keys decode
 * to null and unknown keys are skipped.
 */
package com.telsaria.mcp.server.clients.configs

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonIgnoreUnknownKeys
import kotlinx.serialization.json.JsonNames

/**
 * Under kotlinx Json decoding, either a url or a serverUrl key fills url; both Json annotations
 * are experimental, so the opt-in is required.
 */
@Serializable
@OptIn(ExperimentalSerializationApi::class)
@JsonIgnoreUnknownKeys
class YamlExistingConfig(
    override val name: String? = null,
    override val command: String? = null,
    override val args: List<String>? = null,
    override val env: Map<String, String>? = null,
    @JsonNames("url", "serverUrl")
    override val url: String? = null,
    override val type: String? = null
) : ExistingConfig
