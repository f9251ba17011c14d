/*
 * Models one entry of an OpenAPI-style paths map: shared summary, description and parameters, plus
 * one nullable operation per HTTP verb, keyed by its lowercase name.
 */
package com.telsaria.ampintellij.kubernetes.schema

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Jackson builds instances through this annotated constructor. The \$ escape keeps the key a
 * literal "$ref" rather than a string template. Parameters defaults to an empty list, while every
 * other field defaults to null.
 */
data class Path @JsonCreator constructor(
        @JsonProperty("\$ref") var ref: String? = null,
        @JsonProperty("summary") var summary: String? = null,
        @JsonProperty("description") var description: String? = null,
        @JsonProperty("get") var getOperation: Operation? = null,
        @JsonProperty("put") var putOperation: Operation? = null,
        @JsonProperty("post") var postOperation: Operation? = null,
        @JsonProperty("delete") var deleteOperation: Operation? = null,
        @JsonProperty("options") var optionsOperation: Operation? = null,
        @JsonProperty("head") var headOperation: Operation? = null,
        @JsonProperty("patch") var patchOperation: Operation? = null,
        @JsonProperty("trace") var traceOperation: Operation? = null,
        @JsonProperty("parameters") var parameters: List<Operation.Parameter>? = listOf()
)
