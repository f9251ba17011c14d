package com.telsaria.amplicode.mcp.spring.data

import kotlinx.serialization.Serializable

/**
 * Information about the identifier field of an entity.
 */
@Serializable
data class IdFieldInfo(
    val name: String,
    val type: String,
)
