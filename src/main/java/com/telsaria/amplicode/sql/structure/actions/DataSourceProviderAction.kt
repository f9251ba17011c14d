/*
 * Two toggle actions, one per DataSourceProviderType, choose where an RDBMS data store's structure
 * comes from. The choice is kept as membership of the store's id in SqlSettings'
 * useDbeaverDataSourceIds: present means DBeaver, absent means Ultimate. So for a valid store
 * exactly one toggle reads as selected. isSelected reads that set, and setSelected edits it and
 * then refreshes the tree or starts schema loading.
 */
package com.telsaria.amplicode.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceSection
import com.telsaria.ampsbb.sql.schema.DatasourceSchemaStorage
import com.telsaria.ampsbb.sql.structure.SqlSettings
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

abstract class DataSourceProviderAction(
    private val providerType: DataSourceProviderType
) : ToggleAction(providerType.text) {

    override fun isSelected(e: AnActionEvent): Boolean {
        // Both toggles read as unselected when the node is not a data source section or its store
        // is not an AbstractRdbmsStore.
        val dataStoreSection = e.node() as? DataSourceSection ?: return false
        val dataStore = dataStoreSection.dataStore as? AbstractRdbmsStore ?: return false
        val dataStoreId = dataStore.id

        val useDbeaverIds = SqlSettings.getInstance().state.useDbeaverDataSourceIds

        return when (providerType) {
            // Example: with the store's id in the set, DBEAVER is selected and ULTIMATE is not.
            DataSourceProviderType.ULTIMATE -> !useDbeaverIds.contains(dataStoreId)
            DataSourceProviderType.DBEAVER -> useDbeaverIds.contains(dataStoreId)
        }
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val project = e.project ?: return
        val dataStoreSection = e.node() as? DataSourceSection ?: return
        val dataStore = dataStoreSection.dataStore as? AbstractRdbmsStore ?: return

        val sqlSettings = SqlSettings.getInstance().state

        when (providerType) {
            DataSourceProviderType.ULTIMATE -> {
                // Going back to Ultimate only redraws the project view tree, while choosing
                // DBeaver instead starts loading schemas for the project.
                sqlSettings.useDbeaverDataSourceIds.remove(dataStore.id)
                SbbProjectViewPane.updateTree(project)
            }
            DataSourceProviderType.DBEAVER -> {
                sqlSettings.useDbeaverDataSourceIds.add(dataStore.id)
                DatasourceSchemaStorage.getInstance(project).launchLoadingSchemas()
            }
        }
    }

    class UltimateDataSourceProviderAction : DataSourceProviderAction(DataSourceProviderType.ULTIMATE)
    class DBeaverDataSourceProviderAction : DataSourceProviderAction(DataSourceProviderType.DBEAVER)
}
