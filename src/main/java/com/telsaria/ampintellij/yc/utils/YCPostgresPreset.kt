/*
 * Models one Postgres resource preset from JSON and derives memory size, host class, generation
 * and platform from it, with the derived values hidden from JSON.
 */
package com.telsaria.ampintellij.yc.utils

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class YCPostgresPreset @JsonCreator constructor(
        @JsonProperty("id")
        var id: String,
        @JsonProperty("zoneIds")
        var zoneIds: List<String> = listOf(),
        @JsonProperty("cores")
        var cores: String,
        @JsonProperty("memory")
        var memory: String) {

    @get:JsonIgnore
    val memoryGb = memory.toDouble() / 8 / 1024 / 1024 / 1024

    @get:JsonIgnore
    val hostClass = if (id.contains('.')) id.substringBefore('.') else id.substringBefore('-')

    @get:JsonIgnore
    val generation = hostClass.substring(1).toIntOrNull()

    @get:JsonIgnore
    val platform = when {
        // Matches on id prefixes; any other prefix falls to STANDARD_V3.
        id.startsWith("s1") || id.startsWith("b1") -> YCComputePlatforms.STANDARD_V1
        id.startsWith("s2") || id.startsWith("m2") || id.startsWith("b2") -> YCComputePlatforms.STANDARD_V2
        else -> YCComputePlatforms.STANDARD_V3
    }
}
