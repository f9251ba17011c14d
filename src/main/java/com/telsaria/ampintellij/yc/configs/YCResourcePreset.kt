/*
 * Holds one resource preset read from JSON through Jackson, with the disk types for each zone kept
 * in nested Zone records. The limits arrive as text and are parsed once, at construction, into
 * ignored numeric properties, so reassigning the text vars later leaves those properties
 * unchanged.
 */
package com.telsaria.ampintellij.yc.configs

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import kotlin.math.ceil
import kotlin.math.floor

data class YCResourcePreset @JsonCreator constructor(
    @JsonProperty("zones")
    var zones: List<Zone> = listOf(),
    @JsonProperty("presetId")
    var presetId: String = "",
    @JsonProperty("cpuLimit")
    var cpuLimitText: String? = null,
    @JsonProperty("memoryLimit")
    var memoryLimitText: String? = null,
    @JsonProperty("generation")
    var generation: String? = null,
    @JsonProperty("generationName")
    var generationName: String? = "",
    @JsonProperty("type")
    var type: String? = "",
    @JsonProperty("cpuFraction")
    var cpuFractionString: String? = "",
    @JsonProperty("decommissioning")
    var decommissioning: Boolean = false
) {
    /**
     * Non-integer text such as "2.5" yields null, as does missing text.
     */
    @JsonIgnore
    val cpuLimit: Int? = cpuLimitText?.toIntOrNull()
    /**
     * For example, 68719476736 divided by 8 and by 1024 three times gives 8.0, so memoryGb is the
     * Int 8, while a result of 2.5 stays a Double.
     */
    @JsonIgnore
    val memoryLimit: Double? = memoryLimitText?.toDoubleOrNull()?.let { it/8/1024/1024/1024 }
    // Whole values are exposed as Int, fractional ones stay Double
    @JsonIgnore
    val memoryGb : Number? = memoryLimit?.let { memory -> if (ceil(memory) == floor(memory)) memory.toInt() else memory }

    /**
     * Lists the disk types offered in one zone, under the field named presets.
     */
    data class Zone @JsonCreator constructor(
        @JsonProperty("diskTypes")
        var presets: List<YCDiskType> = listOf(),
        @JsonProperty("zoneId")
        var zoneId: String? = null,
        @JsonProperty("decommissioning")
        var decommissioning: Boolean = false
    )
}
