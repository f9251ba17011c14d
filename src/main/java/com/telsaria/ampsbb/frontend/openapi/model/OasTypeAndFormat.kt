/*
 * Pairs an OpenAPI schema type with a format, which may be left null.
 */
package com.telsaria.ampsbb.frontend.openapi.model

data class OasTypeAndFormat(
        val type: OasSchemaType,
        val format: OasSchemaFormat? = null
)
