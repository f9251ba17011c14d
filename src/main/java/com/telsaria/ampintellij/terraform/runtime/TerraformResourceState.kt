/*
 * Holds one resource entry read from Terraform state JSON through Jackson, with each property
 * bound to its snake_case key. Every field is nullable or has an empty-map default, so any key
 * absent from the JSON leaves null or an empty map. The nested MODE enum parses the "mode" string
 * and converts it to a TerraformResourceKind.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonProperty
import com.telsaria.ampintellij.terraform.resources.TerraformResourceKind

data class TerraformResourceState @JsonCreator constructor(
    @JsonProperty("address")
    var address: String? = null,

    @JsonProperty("mode")
    var mode: MODE? = null,

    @JsonProperty("type")
    var type: String? = null,

    @JsonProperty("name")
    var name: String? = null,

    @JsonProperty("index")
    var index: Any? = null,

    @JsonProperty("provider_name")
    var providerName: String? = null,

    @JsonProperty("schema_version")
    var schemaVersion: Int? = null,

    @JsonProperty("values")
    var values: Map<String, Any> = emptyMap(),

    @JsonProperty("sensitive_values")
    var sensitiveValues: Map<String, Any> = emptyMap()
) {
    enum class MODE {
        /**
         * The JSON value "managed", not the constant name, selects MANAGED.
         */
        @JsonProperty("managed")
        MANAGED,

        @JsonProperty("data")
        DATA,

        /**
         * Unrecognised mode strings become UNKNOWN only if the ObjectMapper enables
         * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE; otherwise Jackson rejects them.
         */
        @JsonEnumDefaultValue
        UNKNOWN;

        /**
         * Yields null for UNKNOWN, so callers must handle modes with no kind.
         */
        fun toKind(): TerraformResourceKind? {
            return when (this) {
                MANAGED -> TerraformResourceKind.RESOURCE
                DATA -> TerraformResourceKind.DATA
                else -> null
            }
        }
    }
}
