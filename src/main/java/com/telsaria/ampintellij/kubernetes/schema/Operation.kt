/*
 * Jackson binding for an OpenAPI operation that keeps only its parameter list and ignores its
 * other fields. Each Parameter either points elsewhere through "$ref" or describes itself inline.
 */
package com.telsaria.ampintellij.kubernetes.schema

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class Operation @JsonCreator constructor(
        @JsonProperty("parameters")
        var parameters: List<Parameter>? = emptyList(),
) {

    data class Parameter @JsonCreator constructor(
            @JsonProperty("\$ref")
            var ref: String? = null,

            @JsonProperty("in")
            var location: String? = null,

            @JsonProperty("name")
            var name: String? = null,

            @JsonProperty("type")
            var type: String? = null,

            @JsonProperty("schema")
            var schema: Schema? = null,
    )
}
