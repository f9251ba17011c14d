/*
 * Defines a pluggable way to create data stores, registered through an IntelliJ extension point.
 * getAllCreators returns the registered creators that report themselves available for the project,
 * in extension order. The shared renderer shows each creator in choosers by its text, with the
 * same data-store icon for all of them.
 */
package com.telsaria.ampjpb.db.connection

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.DataStore
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel

interface DataStoreCreator {

    val text: String

    fun isAvailable(project: Project): Boolean

    fun createDataStore(project: Project): DataStore?

    companion object {
        val EP_NAME: ExtensionPointName<DataStoreCreator> = ExtensionPointName.create("com.telsaria.ampjpb.dataStoreCreator")

        val renderer: SimpleListCellRenderer<DataStoreCreator> = SimpleListCellRenderer.create { label: JBLabel, creator, _ ->
            label.text = creator.text
            label.icon = JpaIcons.Tree.DATA_STORES
        }

        fun getAllCreators(project: Project): List<DataStoreCreator> {
            return EP_NAME.extensionList.filter { it.isAvailable(project) }
        }

    }
}
