/*
 * Serializable enum naming the two migration systems, Flyway and Liquibase.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import kotlinx.serialization.Serializable

@Serializable
enum class MigrationSystem {
    FLYWAY, LIQUIBASE
}
