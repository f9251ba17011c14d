/*
 * formatName carries the written form, since names like date-time cannot be Kotlin identifiers;
 * e.g. DATE_TIME writes "date-time".
 */
package com.telsaria.ampsbb.frontend.openapi.model

/** The formats that refine an OpenAPI schema type; formatName is the name the document uses. */
enum class OasSchemaFormat(val formatName: String) {
    INT_32("int32"),
    INT_64("int64"),
    FLOAT("float"),
    DOUBLE("double"),
    BYTE("byte"),
    BINARY("binary"),
    DATE("date"),
    DATE_TIME("date-time"),
    PARTIAL_TIME("partial-time"),
    URI("uri"),
    URL("url"),
    UUID("uuid");
}
