/*
 * Jackson-mapped holder for the "outputs" map and the "root_module" state, both optional with
 * empty defaults.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class TerraformValuesRepresentation @JsonCreator constructor(
    @JsonProperty("outputs")
    var outputs: Map<String, TerraformOutputState> = emptyMap(),
    @JsonProperty("root_module")
    var rootModule: TerraformModuleState? = null
)
