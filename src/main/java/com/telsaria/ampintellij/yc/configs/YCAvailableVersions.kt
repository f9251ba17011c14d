/*
 * Holds one version entry that Jackson builds from the JSON keys id, name and deprecated.
 */
package com.telsaria.ampintellij.yc.configs

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class YCAvailableVersions @JsonCreator constructor(

    @JsonProperty("id")
    var id: String? = null,

    @JsonProperty("name")
    var name: String = "",

    @JsonProperty("deprecated")
    var deprecated: Boolean = false
)
