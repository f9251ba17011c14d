/*
 * Holds a disk type entry mapped by Jackson: an id, host limits kept as strings, and sizes given
 * either as a list or as a min/max range, plus a size string; the range adds gigabyte values
 * derived from its strings.
 */
package com.telsaria.ampintellij.yc.configs

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.telsaria.ampintellij.yc.utils.toGb

data class YCDiskType @JsonCreator constructor(
    @JsonProperty("diskTypeId") var diskTypeId: String? = null,
    @JsonProperty("minHosts") var minHostsString: String? = null,
    @JsonProperty("maxHosts") var maxHostsString: String? = null,
    @JsonProperty("diskSizes") var diskSizes: DiskSizes? = null,
    @JsonProperty("diskSizeRange") var diskSizeRange: DiskSizeRange? = null,
    @JsonProperty("DiskSize") var diskSizeProp: String? = null
) {

    data class DiskSizeRange @JsonCreator constructor(
        @JsonProperty("min") var minString: String? = null,
        @JsonProperty("max") var maxString: String? = null
    ) {
        /**
         * Computed once at construction with toGb, so reassigning minString later does not update
         * it; a null minString gives null.
         */
        @get:JsonIgnore
        val minGb: Int? = minString?.toGb()

        @get:JsonIgnore
        val maxGb: Int? = maxString?.toGb()
    }

    data class DiskSizes @JsonCreator constructor(
        @JsonProperty("sizes") var sizes: List<String> = emptyList()
    )
}
