@file:JvmName("DatabasePluginDataSourceSectionChildrenContributorKt")

package com.telsaria.amplicode.sql.structure

import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbElement
import com.jetbrains.rd.generator.nova.GenerationSpec.Companion.nullIfEmpty

internal fun getSchemaSections(
    dbElement: DbElement,
    dataStore: DataStore,
    dataStoreProperties: DbProperties?
): List<USchemaSection> {
    return dbElement
        .getDasChildren(ObjectKind.SCHEMA)
        .sortedBy { it.name }
        .filterNot {
            // System schemas are hidden
            isSystemSchema(it, dataStoreProperties?.url)
        }
        .filter { element ->
            // Schemas that are not in the url should be filtered
            val prefix = dataStoreProperties?.type?.urlPrefix
            val schemaInUrl =
                if (dataStoreProperties != null && prefix != null)
                    dataStoreProperties.urlWithoutParams?.substringAfter(prefix)?.substringAfterLast("/")
                        ?.nullIfEmpty()
                else null

            // With no schema in the URL every non-system schema is kept, otherwise only the exact
            // name match.
            schemaInUrl == null || element.name == schemaInUrl
        }
        .map { USchemaSection(dbElement.project, it, dataStore) }
        .toList()
}

private fun isSystemSchema(dbElement: DbElement, url: String?): Boolean {
    // Without a URL the database type is unknown, so no schema is hidden.
    if (url == null) return false
    val schemaName = dbElement.name
    if (schemaName.equals("INFORMATION_SCHEMA", ignoreCase = true)) {
        return true
    }

    // H2 is exempt from the "INFO" prefix rule, so only its exact INFORMATION_SCHEMA is hidden.
    if (!url.startsWith("jdbc:h2:")) {
        if (schemaName.uppercase().startsWith("INFO")) {
            return true
        }
    }

    // PostgreSQL internal schemas share the "PG_" prefix, compared case-insensitively.
    if (url.startsWith("jdbc:postgresql:")) {
        if (schemaName.uppercase().startsWith("PG_")) {
            return true
        }
    }

    return false
}
