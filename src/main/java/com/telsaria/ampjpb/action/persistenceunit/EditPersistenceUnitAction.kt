/*
 * Opens the persistence unit editor dialog for the unit of the selected structure-tree section,
 * using the element-creation base class even though no element is created. Outside the project
 * view it is visible only while a persistence-unit section is selected.
 */
package com.telsaria.ampjpb.action.persistenceunit

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.ui.entity.PersistenceUnitEditorDialog
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class EditPersistenceUnitAction : JpbElementCreationAction("Edit...", null) {
    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        val data = event.getData(StructureKeys.STRUCTURE_NODE)
        // Any other node makes the action a no-op that returns an empty array.
        if (data !is PersistenceUnitSection) return arrayOf()
        val persistenceUnit = data.persistenceUnit
        PersistenceUnitEditorDialog(project, persistenceUnit).show()
        return arrayOf()
    }

    override fun isNonIdeaViewVisibleAction(e: AnActionEvent): Boolean {
        val section = e.getData(StructureKeys.STRUCTURE_NODE)
        return section is PersistenceUnitSection
    }

    companion object {
        const val ID: String = "com.telsaria.ampjpb.editPersistenceUnit"
    }
}
