/*
 * Context action that deletes the custom data store behind the selected structure-tree node.
 * customUpdate shows the action only when a data source section with a CustomDataStore is
 * selected. doActionPerformed checks the same conditions again before it hands the store to
 * DataStoreManagerExtension.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.ui.toolwindow.structure.action.DeleteDataStoreAction
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AbstractDataSourceSection
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class SbsDeleteDataStoreAction : DeleteDataStoreAction() {

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // A missing selection, or a node of another kind, ends the action without doing anything.
        val section = (e.getData(StructureKeys.STRUCTURE_NODE) as? AbstractDataSourceSection) ?: return
        val dataStore = section.dataStore
        if (dataStore is CustomDataStore) {
            DataStoreManagerExtension.getInstance().deleteDataStore(project, dataStore)
        }
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE)
        // Enabled and visible are set together, so other store types hide the action instead of
        // greying it out.
        e.presentation.isEnabledAndVisible = selectedNode is AbstractDataSourceSection && selectedNode.dataStore is CustomDataStore
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?) = true

    /**
     * A disposed project counts as incorrect.
     */
    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed
}
