/*
 * Maps the JSON root's "resourcePresets" array to a list, which is empty when the field is absent.
 */
package com.telsaria.ampintellij.yc.utils

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class YCPostgresPresetFile @JsonCreator constructor(
        @JsonProperty("resourcePresets")
        var presets: List<YCPostgresPreset> = listOf()
)
