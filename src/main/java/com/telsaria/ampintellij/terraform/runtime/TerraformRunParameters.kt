/*
 * Read-only bundle of inputs for a Terraform run: variables, environment, backend config and extra
 * flags, each empty unless given.
 */
package com.telsaria.ampintellij.terraform.runtime

data class TerraformRunParameters(
        val variables: Map<String, String> = emptyMap(),
        val env: Map<String, String> = emptyMap(),
        val backendConfig: Map<String, String> = emptyMap(),
        val additionalFlags: List<String> = emptyList()
) {
    companion object {
        /**
         * One shared all-default instance for runs with no inputs.
         */
        val EMPTY = TerraformRunParameters()
    }
}
