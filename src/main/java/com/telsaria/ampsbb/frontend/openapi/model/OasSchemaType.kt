/*
 * typeName is the lowercase written form; e.g. INTEGER writes "integer", ARRAY writes "array".
 */
package com.telsaria.ampsbb.frontend.openapi.model

/** The data types of an OpenAPI schema; typeName is the name the document uses. */
enum class OasSchemaType(val typeName: String) {
    STRING("string"),
    NUMBER("number"),
    INTEGER("integer"),
    BOOLEAN("boolean"),
    ARRAY("array"),
    OBJECT("object");
}
