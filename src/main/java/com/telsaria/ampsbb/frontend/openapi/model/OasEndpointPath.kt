package com.telsaria.ampsbb.frontend.openapi.model

/** A path of the API with the operations its HTTP methods perform. */
data class OasEndpointPath(val path: String, val summary: String?, val operations: List<OasOperation>)
