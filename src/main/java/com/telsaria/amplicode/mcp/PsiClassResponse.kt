package com.telsaria.amplicode.mcp

import kotlinx.serialization.Serializable

// Structured result of "where is this class defined": qualified name and path inside the project.
@Serializable
class PsiClassResponse(
    val qualifiedName: String?,
    val pathInProject: String?,
)
