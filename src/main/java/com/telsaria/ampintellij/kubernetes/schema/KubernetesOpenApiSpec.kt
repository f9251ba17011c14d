/*
 * Jackson model of the definitions, paths and shared parameters of a Kubernetes OpenAPI document;
 * any section missing from the JSON stays an empty map.
 */
package com.telsaria.ampintellij.kubernetes.schema

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class KubernetesOpenApiSpec @JsonCreator constructor(
    @JsonProperty("definitions")
    var definitions: Map<String, Schema> = emptyMap(),
    @JsonProperty("paths")
    var paths: Map<String, Path> = emptyMap(),
    @JsonProperty("parameters")
    var parameters: Map<String, Operation.Parameter> = emptyMap()
)
