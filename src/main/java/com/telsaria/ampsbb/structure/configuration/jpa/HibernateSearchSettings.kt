/*
 * Holds mutable Hibernate Search settings: the host, how the schema is managed, and the index
 * status that is required.
 */
package com.telsaria.ampsbb.structure.configuration.jpa

import com.google.common.base.CaseFormat

data class HibernateSearchSettings(
        var host: String,
        var schemaManagementStrategy: SchemaManagementStrategy,
        var indexRequiredStatus: RequiredIndexStatus
) {
    @Suppress("EnumEntryName")
    enum class SchemaManagementStrategy {
        none, validate, create, create_or_validate, create_or_update, drop_and_create, drop_and_create_and_drop;

        override fun toString(): String {
            // Converts the lower_underscore entry name to lower-hyphen form, so create_or_validate
            // prints as create-or-validate and none stays none.
            return CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_HYPHEN, name)
        }
    }

    enum class RequiredIndexStatus {
        green, red, yellow
    }
}
