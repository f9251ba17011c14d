/*
 * Builds a data store's children in a structure tree from the database plugin's model: database
 * nodes first, then filtered, name-sorted schema nodes. getSchemaSections and isSystemSchema are
 * shared with UDatabaseSection, which lists the schemas below each database.
 */
package com.telsaria.amplicode.sql.structure

import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.sql.structure.SqlSettings
import com.telsaria.ampsbb.structure.domain.DataSourceSectionChildrenContributor
import com.intellij.database.model.ObjectKind
import com.intellij.database.psi.DbPsiFacade
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.intellij.database.psi.DbElement
import com.jetbrains.rd.generator.nova.GenerationSpec.Companion.nullIfEmpty

class DatabasePluginDataSourceSectionChildrenContributor : DataSourceSectionChildrenContributor {
    override fun getSections(
        project: Project,
        settings: ViewSettings,
        dataStore: DataStore
    ): List<AbstractTreeNode<*>> {
        // These checks return an empty list in four cases: no subscription, a store that is not an
        // AbstractRdbmsStore, a store id listed in useDbeaverDataSourceIds, or no data source
        // found under the store id.
        if (!HProjectUtils.hasUltimateSubscription()) {
            return emptyList()
        }
        if (dataStore !is AbstractRdbmsStore) {
            return emptyList()
        }

        val settings = SqlSettings.getInstance()
        val settingsState = settings.state as SqlSettings.State
        if (dataStore.id in settingsState.useDbeaverDataSourceIds) {
            return emptyList()
        }
        val uDataSource = DbPsiFacade.getInstance(project).findDataSource(dataStore.id) ?: return emptyList()

        val databases = uDataSource
            .getDasChildren(ObjectKind.DATABASE)
            .map { UDatabaseSection(project, it, dataStore) }
            .toList()
        // Schemas that sit directly on the data source are appended after all database nodes.
        return databases + getSchemaSections(uDataSource, dataStore, dataStore.dbProperties)
    }
}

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
            // The schema is read from the URL as the text after the type's prefix, then after the
            // last slash. For example, a remainder of //localhost:5432/app yields app, so only a
            // schema named exactly app (case-sensitive) is kept. If properties or the prefix are
            // missing, or this yields null, every schema passes.
            val schemaInUrl =
                if (dataStoreProperties != null && prefix != null)
                    dataStoreProperties.urlWithoutParams?.substringAfter(prefix)?.substringAfterLast("/")
                        ?.nullIfEmpty()
                else null

            schemaInUrl == null || element.name == schemaInUrl
        }
        .map { USchemaSection(dbElement.project, it, dataStore) }
        .toList()
}

private fun isSystemSchema(dbElement: DbElement, url: String?): Boolean {
    // Without a URL, no schema counts as a system schema, so none is hidden.
    if (url == null) return false
    val schemaName = dbElement.name
    if (schemaName.equals("INFORMATION_SCHEMA", ignoreCase = true)) {
        return true
    }

    // A name starting with INFO in any case is hidden unless the URL is H2. For example, info_log
    // is hidden on MySQL but kept on H2. INFORMATION_SCHEMA is already hidden for every URL by the
    // check above.
    if (!url.startsWith("jdbc:h2:")) {
        if (schemaName.uppercase().startsWith("INFO")) {
            return true
        }
    }

    // On PostgreSQL, names starting with PG_ in any case, such as pg_catalog, are also hidden.
    if (url.startsWith("jdbc:postgresql:")) {
        if (schemaName.uppercase().startsWith("PG_")) {
            return true
        }
    }

    return false
}
