/*
 * Serializable result of the Docker Compose listing tool, holding project-relative file paths.
 */
package com.telsaria.amplicode.mcp.docker

import kotlinx.serialization.Serializable

@Serializable
class ComposeFilesResponse(
    val pathsInProject: List<String>
)
