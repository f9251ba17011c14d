package com.telsaria.ampsbb.frontend.openapi.model

/** The reusable schemas of the document, by name. */
data class OasComponents(val schemas: Map<String, OasSchema>)
