/*
 * Models one node of an OpenAPI-style JSON schema, such as Kubernetes resource definitions, which
 * Jackson builds through the annotated constructor. Nested Schema objects appear under properties,
 * items and the allOf/anyOf/oneOf lists. The additionalProperties and additionalItems values go
 * through SchemaOrBooleanDeserializer, so each holds a Schema, a Boolean or null. The two getters
 * expose only the Schema case.
 */
package com.telsaria.ampintellij.kubernetes.schema

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The key "\$ref" escapes the Kotlin template sign, so Jackson matches the literal JSON key $ref.
 */
data class Schema @JsonCreator constructor(
    @JsonProperty("\$ref")           var ref: String? = null,
    @JsonProperty("title")           var title: String? = null,
    @JsonProperty("description")     var description: String? = null,
    @JsonProperty("default")         var default: Any? = null,
    @JsonProperty("type")            var type: Type? = null,
    @JsonProperty("format")          var format: String? = null,
    @JsonProperty("properties")      var properties: Map<String, Schema>? = emptyMap(),
    @JsonProperty("items")           var items: Schema? = null,
    @JsonProperty("required")        var required: List<String>? = emptyList(),
    @JsonProperty("enum")            var enum: List<String>? = null,
    @JsonDeserialize(using = SchemaOrBooleanDeserializer::class)
    @JsonProperty("additionalProperties") private var myAdditionalProperties: Any? = null,
    @JsonDeserialize(using = SchemaOrBooleanDeserializer::class)
    @JsonProperty("additionalItems") private var myAdditionalItems: Any? = null,
    @JsonProperty("allOf")           var allOf: List<Schema>? = null,
    @JsonProperty("anyOf")           var anyOf: List<Schema>? = null,
    @JsonProperty("oneOf")           var oneOf: List<Schema>? = null,
    @JsonProperty("nullable")        var nullable: Boolean = false,
    @JsonProperty("pattern")         var pattern: String? = null,
    @JsonProperty("deprecated")      var deprecated: Boolean = false,
    @JsonProperty("x-kubernetes-group-version-kind") var resourceIds: List<ResourceId>? = emptyList(),
) {
    // It can be not only Schema, but also Boolean
    @JsonIgnore
    fun getAdditionalProperties(): Schema? {
        // The safe cast returns null for a Boolean such as additionalProperties: false, so callers
        // cannot tell false, true and absent apart through this getter.
        return (myAdditionalProperties as? Schema)
    }

    @JsonIgnore
    fun getAdditionalItems(): Schema? {
        // Same narrowing as above: a Boolean value reads as null.
        return (myAdditionalItems as? Schema)
    }

    enum class Type {
        @JsonProperty("integer")
        INTEGER,

        @JsonProperty("number")
        NUMBER,

        @JsonProperty("string")
        STRING,

        @JsonProperty("boolean")
        BOOLEAN,

        @JsonProperty("array")
        ARRAY,

        @JsonProperty("object")
        OBJECT,

        @JsonProperty("date")
        DATE,

        /**
         * Jackson maps unlisted type names here only when the mapper enables
         * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE.
         */
        @JsonEnumDefaultValue
        UNKNOWN
    }
}
