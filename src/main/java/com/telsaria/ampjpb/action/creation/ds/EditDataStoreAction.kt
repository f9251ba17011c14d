/*
 * Tree action that opens the edit dialog for a custom data source node. customUpdate shows and
 * enables it only for a DataSourceSection holding a CustomDataStore, and doActionPerformed checks
 * both conditions again before delegating to DataStoreManagerExtension.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceSection
import com.intellij.icons.AllIcons
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

open class EditDataStoreAction : JpbProjectAction() {
    override fun skipLicenseCheck(): Boolean = true

    init {
        templatePresentation.icon = AllIcons.Actions.Edit
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // Both casts fall back to a silent return, so a stale or different node selection does
        // nothing.
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE) as? DataSourceSection ?: return
        val dataStore = selectedNode.dataStore as? CustomDataStore ?: return
        DataStoreManagerExtension.getInstance().editDataStore(project, dataStore)
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE) as? NodeDescriptor<*>
        e.presentation.isEnabledAndVisible =
            selectedNode is DataSourceSection && selectedNode.dataStore is CustomDataStore
    }

    /**
     * The update only reads the event's data context, so it runs on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
