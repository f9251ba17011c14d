/*
 * A Builder takes the name and location up front and collects the optional fields as mutable
 * properties; build copies them into an immutable OasParameter.
 */
package com.telsaria.ampsbb.frontend.openapi.model

/** A parameter of an operation, built with [Builder]. */
data class OasParameter(
    val name: String,
    val inPlace: OasParameterIn,
    val isRequired: Boolean = false,
    val isDeprecated: Boolean = false,
    val description: String? = null,
    val schema: OasSchema? = null
) {
    /** Collects a parameter's settings. */
    class Builder(val name: String, val inPlace: OasParameterIn) {
        var required: Boolean = false
        var deprecated: Boolean = false
        var description: String? = null
        var schema: OasSchema? = null

        /**
         * Can be called repeatedly; each call gives a new value from the current fields.
         */
        fun build(): OasParameter =
            OasParameter(name, inPlace, required, deprecated, description, schema)
    }
}
