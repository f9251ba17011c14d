/*
 * Serializable marker for the migration file kind: Flyway, Liquibase or none.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import kotlinx.serialization.Serializable

@Serializable
enum class MigrationFileType {
    FLYWAY, LIQUIBASE, NONE,
}
