/*
 * Offers deletion of a custom data store from the structure tree. It is shown and enabled only
 * while the selected structure node is a DataSourceSection holding a CustomDataStore; when invoked
 * it reads the same node again and passes the store and project to
 * DataStoreManagerExtension.deleteDataStore.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.action

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceSection
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

open class DeleteDataStoreAction : JpbProjectAction() {

    companion object {
        const val ID = "com.telsaria.ampjpb.deleteDataStoreAction"
    }

    init {
        templatePresentation.text = "Delete..."
        // Reuses the shortcut set of the IDE's built-in Delete action, so the usual delete keys
        // reach this action while it is enabled.
        registerCustomShortcutSet(ActionManager.getInstance().getAction("\$Delete").shortcutSet, null)
    }

    override fun skipLicenseCheck() = true

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE)
        e.presentation.setEnabledAndVisible(selectedNode is DataSourceSection && selectedNode.dataStore is CustomDataStore)
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // The update checks are repeated here, so any other node, or a store that is not a
        // CustomDataStore, returns without deleting anything.
        val section = e.getData(StructureKeys.STRUCTURE_NODE) as? DataSourceSection ?: return
        val store = section.dataStore as? CustomDataStore ?: return
        DataStoreManagerExtension.getInstance().deleteDataStore(project, store)
    }

    /**
     * Updates run on a background thread; customUpdate only reads event data and does no UI work.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
