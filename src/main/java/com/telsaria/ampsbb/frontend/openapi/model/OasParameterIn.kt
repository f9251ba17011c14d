/*
 * placeName holds the lowercase value OpenAPI expects, since the constant names are uppercase.
 */
package com.telsaria.ampsbb.frontend.openapi.model

/** Where an operation parameter is passed; placeName is the "in" value of the document. */
enum class OasParameterIn(val placeName: String) {
    PATH("path"),
    QUERY("query"),
    HEADER("header"),
    COOKIE("cookie");
}
