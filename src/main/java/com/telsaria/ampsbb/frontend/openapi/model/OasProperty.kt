package com.telsaria.ampsbb.frontend.openapi.model

/** A named property of an object schema. */
data class OasProperty(val name: String, val schema: OasSchema)
