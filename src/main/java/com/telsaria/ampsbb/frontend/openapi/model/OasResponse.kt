package com.telsaria.ampsbb.frontend.openapi.model

/** A response of an operation: its status code, description, content per media type and headers. */
data class OasResponse(
    val code: String,
    val description: String,
    val content: Map<String, OasMediaTypeObject> = emptyMap(),
    val headers: List<OasHeader> = emptyList()
)

/** A header a response carries. */
data class OasHeader(val name: String, val required: Boolean, val schema: OasSchema)
