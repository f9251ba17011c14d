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

class DatabasePluginDataSourceSectionChildrenContributor : DataSourceSectionChildrenContributor {
    override fun getSections(
        project: Project,
        settings: ViewSettings,
        dataStore: DataStore
    ): List<AbstractTreeNode<*>> {
        // Without the subscription, no database plugin sections are shown.
        if (!HProjectUtils.hasUltimateSubscription()) {
            return emptyList()
        }
        if (dataStore !is AbstractRdbmsStore) {
            return emptyList()
        }

        val settings = SqlSettings.getInstance()
        val settingsState = settings.state as SqlSettings.State
        // Stores the user switched to the other data source provider are skipped so they are not
        // listed twice.
        if (dataStore.id in settingsState.useDbeaverDataSourceIds) {
            return emptyList()
        }
        // A store id with no matching database plugin data source contributes nothing.
        val uDataSource = DbPsiFacade.getInstance(project).findDataSource(dataStore.id) ?: return emptyList()

        val databases = uDataSource
            .getDasChildren(ObjectKind.DATABASE)
            .map { UDatabaseSection(project, it, dataStore) }
            .toList()
        // Database nodes come first, followed by the schemas directly under the data source.
        return databases + getSchemaSections(uDataSource, dataStore, dataStore.dbProperties)
    }
}
