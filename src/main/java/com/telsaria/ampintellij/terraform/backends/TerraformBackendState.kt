/*
 * Jackson-mapped record of a backend's type, config map and hash. It also exposes the config's
 * property names with one level of nesting flattened.
 */
package com.telsaria.ampintellij.terraform.backends

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class TerraformBackendState @JsonCreator constructor(
    @JsonProperty("type") var type: String? = null,
    @JsonProperty("config") var config: Map<String, Any> = mapOf(),
    @JsonProperty("hash") var hash: String? = null
) {

    /**
     * Ignored by Jackson so this derived set is not written out next to config.
     */
    @get:JsonIgnore
    val configPropertiesKeys
        get() = getPropertiesKeys(config)

    // Nested map values are flattened into "parent.child" keys
    private fun getPropertiesKeys(map: Map<String, Any>): Set<String> {
        val mapProps = map.filterValues { it is Map<*, *> }
        val set = map.keys - mapProps.keys
        val flat = mapProps.flatMap { (key, value) ->
            (value as Map<*, *>).keys.map { "$key.$it" }
        }
        // Example: {"bucket": "b", "assume": {"role": "r"}} gives {"bucket", "assume.role"};
        // nested values are not inspected, so deeper maps add only their first-level keys.
        return set + flat
    }


}
