/*
 * Serializable wrapper that carries the list of file paths the tool returns.
 */
package com.telsaria.amplicode.mcp.connekt

import kotlinx.serialization.Serializable

@Serializable
class ConnektFilesResponse(
    val paths: List<String>,
)
