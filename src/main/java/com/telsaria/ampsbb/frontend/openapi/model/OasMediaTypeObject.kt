package com.telsaria.ampsbb.frontend.openapi.model

/** The content of one media type of a response. */
data class OasMediaTypeObject(val schema: OasSchema)
