/*
 * Deletes the persistence unit behind the selected structure-tree section after a yes/no
 * confirmation. customUpdate hides the action unless a persistence-unit section is selected whose
 * unit is not named "Default", so that unit cannot be removed this way. doActionPerformed reads
 * the node from the event again and does nothing if it is not a persistence-unit section.
 */
package com.telsaria.ampjpb.action.persistenceunit

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

class DeletePersistenceUnitAction : JpbProjectAction() {
    init {
        templatePresentation.text = "Delete..."
    }

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val data = e.getData(StructureKeys.STRUCTURE_NODE)
        if (data !is PersistenceUnitSection) return
        // After the type check above, the section always holds a persistence unit here.
        val persistenceUnit = data.persistenceUnit
        val toDelete = Messages.showYesNoDialog(
            project,
            DbDriversBundle.message("delete.db.persistenceUnit", persistenceUnit.name),
            "Delete",
            Messages.getQuestionIcon()
        )
        // Only an explicit Yes deletes; No or closing the dialog leaves the unit in place.
        if (toDelete == Messages.YES) {
            PersistenceUnitLoader.getInstance(project).deletePersistenceUnit(persistenceUnit)
        }
    }

    public override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE)
        e.presentation.isEnabledAndVisible =
            selectedNode is PersistenceUnitSection && selectedNode.persistenceUnit.name != "Default"
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // The update check reads only event data, so it can run on a background thread.
        return ActionUpdateThread.BGT
    }

    companion object {
        const val ID: String = "com.telsaria.ampjpb.deletePersistenceUnit"
    }
}
