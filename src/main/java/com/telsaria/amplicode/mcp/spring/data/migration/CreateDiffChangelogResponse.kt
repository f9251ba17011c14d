package com.telsaria.amplicode.mcp.spring.data.migration

import kotlinx.serialization.Serializable

/**
 * Payload returned to the MCP client; warnings default to an empty list.
 */
@Serializable
class CreateDiffChangelogResponse(
    /** Human-readable status message describing the result. */
    val status: String,
    /** Paths of the migration files that were created. */
    val createdFiles: List<String>,
    /** Non-fatal warnings collected during generation. */
    val warnings: List<String> = emptyList(),
)
