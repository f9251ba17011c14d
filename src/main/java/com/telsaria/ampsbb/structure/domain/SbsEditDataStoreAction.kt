/*
 * Context action for editing the data store behind the selected node. A CustomDataStore goes
 * straight to the manager's edit flow. For a SpringDataSource, the user chooses between editing
 * the original through EditDataSourceHandler and copying it into a new custom store. customUpdate
 * enables the action only for these two store types.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.action.creation.ds.EditDataStoreAction
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AbstractDataSourceSection
import com.telsaria.ampsbb.jpa.datasource.EditDataSourceHandler
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

class SbsEditDataStoreAction : EditDataStoreAction() {

    override fun doActionPerformed(e: AnActionEvent, project: Project) {

        // A missing selection, or a node that is not a data source section, ends the action.
        val section = e.getData(StructureKeys.STRUCTURE_NODE) as? AbstractDataSourceSection ?: return
        val dataStore = section.dataStore
        if (dataStore is CustomDataStore) {
            DataStoreManagerExtension.getInstance().editDataStore(project, dataStore)
        }
        if (dataStore is SpringDataSource) {
            val message = "DB Connection delegates to $dataStore data source. Edit the original one, or create new?"
            val options = arrayOf("Edit Original", "Create New", "Cancel")
            // The result is the index into options, so 0 is edit and 1 is create; Cancel, or closing
            // the dialog, matches neither branch and does nothing.
            val result = Messages.showDialog(message, "Edit DB Connection", options, 0, null)
            when (result) {
                0 -> EditDataSourceHandler(dataStore).run()
                1 -> {
                    // The copy takes the original's type and dbProperties, and its name gets a "
                    // copy" suffix, so "main" becomes "main copy". The name is passed to the
                    // constructor and then assigned again inside apply.
                    val customDS = CustomDataStore(project, dataStore.dbProperties.type, dataStore.name + " copy").apply {
                        name = dataStore.name + " copy"
                        dbProperties = dataStore.dbProperties
                    }

                    // The copy is created as a new store, and the Spring data source itself is
                    // left unchanged.
                    DataStoreManagerExtension.getInstance().createDataStore(project, customDS)
                }
            }
        }
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE)
        // The same two store types that doActionPerformed handles; a node with any other store
        // hides the action.
        e.presentation.isEnabledAndVisible = selectedNode is AbstractDataSourceSection && (selectedNode.dataStore is SpringDataSource || selectedNode.dataStore is CustomDataStore)
    }


    override fun isVisibleByProjectDependency(project: Project, module: Module?) = true

    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed
}
