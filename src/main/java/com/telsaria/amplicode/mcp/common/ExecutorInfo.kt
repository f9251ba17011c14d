/*
 * Serializable pair of an executor's id and its human-readable description.
 */
package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

@Serializable
data class ExecutorInfo(
    val id: String,
    val description: String,
)
