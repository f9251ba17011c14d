/*
 * Every field defaults to null, so a bare OasSchema() sets nothing. reference, enum and default
 * only re-expose ref, enumValues and defaultValue, with no storage of their own.
 */
package com.telsaria.ampsbb.frontend.openapi.model

/**
 * An OpenAPI schema: a type with its format, or a reference ("#/components/schemas/Name") to a
 * schema in the components; enum values, array items, object properties with the required ones,
 * and a default value as needed.
 */
data class OasSchema(
    val type: OasSchemaType? = null,
    val format: OasSchemaFormat? = null,
    val ref: String? = null,
    val enumValues: List<String>? = null,
    val items: OasSchema? = null,
    val properties: List<OasProperty>? = null,
    val required: List<String>? = null,
    val defaultValue: String? = null
) {
    /** The "$ref" of the schema. */
    val reference: String?
        get() = ref

    /**
     * A read-only alias of enumValues; nothing is stored behind it.
     */
    val enum: List<String>?
        get() = enumValues

    val default: String?
        get() = defaultValue
}
