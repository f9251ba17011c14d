/*
 * Holds default resource settings read from JSON, with every field a nullable string that defaults
 * to empty. diskSizeGb is computed from diskSize through toGb when the object is built, so later
 * changes to diskSize don't update it, and it is left out of serialization.
 */
package com.telsaria.ampintellij.yc.configs

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.telsaria.ampintellij.yc.utils.toGb

data class YCDefaultResources @JsonCreator constructor(

    @JsonProperty("resourcePresetId")
    var presetId: String? = "",

    @JsonProperty("diskTypeId")
    var diskTypeId: String? = "",

    @JsonProperty("diskSize")
    var diskSize: String? = "",

    @JsonProperty("generation")
    var generation: String? = "",

    @JsonProperty("generationName")
    var generationName: String? = "",
) {
    @get:JsonIgnore
    val diskSizeGb = diskSize?.toGb()
}
