/*
 * Creation action that creates no files and instead opens the persistence unit editor dialog for a
 * new unit. It is offered in the JPA structure toolbar and on the persistence-units and entity
 * sections of the structure tree, and it skips the license check.
 */
package com.telsaria.ampjpb.action.persistenceunit

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.ui.entity.PersistenceUnitEditorDialog
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

open class CreatePersistenceUnitAction : JpbElementCreationAction("Persistence Unit", JpaIcons.Persistence.Unit) {

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        PersistenceUnitEditorDialog(project).show()
        // An empty array rather than null: no PSI element is produced here.
        return arrayOf()
    }

    public override fun customUpdate(e: AnActionEvent, project: Project) {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE)
        e.presentation.isEnabledAndVisible = isActionInPlace(e, "JpaStructureToolBar") ||
                (selectedNode is PersistenceUnitsSection) || selectedNode is JpaEntitySection
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createPersistenceUnit"
    }
}
