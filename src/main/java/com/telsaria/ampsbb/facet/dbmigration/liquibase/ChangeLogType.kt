/*
 * Format of a Liquibase changelog file, either YAML or XML.
 */
package com.telsaria.ampsbb.facet.dbmigration.liquibase

enum class ChangeLogType {
    YAML, XML
}
