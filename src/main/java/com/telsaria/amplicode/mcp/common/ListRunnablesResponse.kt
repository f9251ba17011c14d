/*
 * Serializable response that wraps a list of RunnableInfo entries in its data field.
 */
package com.telsaria.amplicode.mcp.common

import kotlinx.serialization.Serializable

@Serializable
data class ListRunnablesResponse(
    val data: List<RunnableInfo>
)
