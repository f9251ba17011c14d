package com.telsaria.ampsbb.frontend.openapi.model

/** The request body of an operation: a schema per media type. */
data class OasRequestBody(val content: Map<String, OasSchema>, val required: Boolean = false)
