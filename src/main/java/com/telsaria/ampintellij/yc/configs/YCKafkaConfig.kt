/*
 * Holds the Kafka settings read through YCConfigLoader: presets, versions, host types keyed by
 * string, and defaults for resources, version and zone. load fetches the config for the service
 * name and fails when none is found, and defaultPreset resolves which preset callers should use
 * from the loaded lists.
 */
package com.telsaria.ampintellij.yc.configs

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class YCKafkaConfig @JsonCreator constructor(
    @JsonProperty("resourcePresets") var presets: List<YCResourcePreset> = emptyList(),
    @JsonProperty("versions") var versions: List<String> = listOf(),
    @JsonProperty("availableVersions") var availableVersions: List<YCAvailableVersions> = listOf(),
    @JsonProperty("defaultResources") var defaultResources: YCDefaultResources? = null,
    @JsonProperty("defaultVersion") var defaultVersion: String? = null,
    @JsonProperty("hostTypes") var hostTypes: Map<String, YCKafkaHostType> = mapOf(),
    @JsonProperty("defaultZoneId") var defaultZoneId: String? = null
) {

    // Preset named by the default resources, otherwise the first available one
    @get:JsonIgnore
    val defaultPreset: YCResourcePreset?
        get() = presets.firstOrNull { preset -> preset.presetId == defaultResources?.presetId } ?: presets.firstOrNull()

    companion object {
        fun load(): YCKafkaConfig {
            val service = "kafka"
            // A null result from the loader becomes an IllegalStateException naming the service,
            // so load never returns null.
            val config = YCConfigLoader.loadConfig(service, YCKafkaConfig::class.java) ?: throw IllegalStateException("YC Config not found for $service")
            return config
        }
    }
}
