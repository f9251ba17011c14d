/*
 * Lists the database migration kinds a project can choose, including none.
 */
package com.telsaria.ampsbb.facet.dbmigration

enum class DbMigrationType {
    None,
    SQL,
    Liquibase,
    Flyway;
}
