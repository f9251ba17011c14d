/*
 * Jackson-bound module node of Terraform state JSON. It holds its resources and recursively nests
 * child modules read from child_modules.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class TerraformModuleState @JsonCreator constructor(
    @JsonProperty("address") var address: String? = null,
    @JsonProperty("resources") var resources: List<TerraformResourceState> = emptyList(),
    @JsonProperty("child_modules") var childModules: List<TerraformModuleState> = emptyList()
)
