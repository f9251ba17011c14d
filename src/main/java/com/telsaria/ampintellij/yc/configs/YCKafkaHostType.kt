/*
 * Holds one host type as read from JSON through Jackson: its type string, its available resource
 * presets and its optional default resources.
 */
package com.telsaria.ampintellij.yc.configs

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class YCKafkaHostType @JsonCreator constructor(
    @JsonProperty("resourcePresets")
    var presets: List<YCResourcePreset> = listOf(),
    @JsonProperty("type")
    var type: String = "",
    @JsonProperty("defaultResources")
    var defaultResources: YCDefaultResources? = null
)
