/*
 * Holds one module entry from Terraform's module state JSON, mapping its capitalized Key, Source
 * and Dir fields; absent fields stay null.
 */
package com.telsaria.ampintellij.terraform.model.internal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class TFModuleState @JsonCreator constructor(
        @JsonProperty("Key")
        var key: String? = null,
        @JsonProperty("Source")
        var source: String? = null,
        @JsonProperty("Dir")
        var dir: String? = null
)
