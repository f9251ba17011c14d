/*
 * Spring Boot property keys under the spring.flyway namespace, which FlywayConfigurer writes into
 * a property source.
 */
package com.telsaria.ampsbb.facet.dbmigration.flyway

object FlywayProps {

    private const val FLYWAY_PREFIX = "spring.flyway"

    const val LOCATION                  = "$FLYWAY_PREFIX.locations"
    const val PREFIX                    = "$FLYWAY_PREFIX.sql-migration-prefix"
    const val SEPARATOR                 = "$FLYWAY_PREFIX.sql-migration-separator"
    const val BASELINE_ON_MIGRATE       = "$FLYWAY_PREFIX.baseline-on-migrate"
    const val BASELINE_VERSION          = "$FLYWAY_PREFIX.baseline-version"

}
