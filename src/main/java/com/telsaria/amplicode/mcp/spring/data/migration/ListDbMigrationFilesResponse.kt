/*
 * Serializable result of the migration-file listing: project-relative paths plus the detected
 * migration system.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import kotlinx.serialization.Serializable

@Serializable
class ListDbMigrationFilesResponse(
    val pathsInProject: List<String>,
    val migrationSystem: MigrationFileType,
)
