/*
 * Jackson-bound entry for one Terraform output. It reads the value as a string, and sensitive is
 * false unless set.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class TerraformOutputState @JsonCreator constructor(
    @JsonProperty("value") var value: String? = null,
    @JsonProperty("type") var type: String? = null,
    @JsonProperty("sensitive") var sensitive: Boolean = false
)
