package com.telsaria.ampsbb.frontend.openapi.model

/** A tag that groups operations; an empty description is left out of the document. */
data class OasTag(val name: String, val description: String = "")
