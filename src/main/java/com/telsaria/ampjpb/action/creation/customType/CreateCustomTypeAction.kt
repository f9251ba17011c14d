/*
 * Adds an IDE action that creates a Hibernate custom type in a chosen directory. customUpdate
 * hides the action in projects that fail the JPA, visibility or Hibernate version checks.
 * isNonIdeaViewVisibleAction allows it in the structure tool window only on persistence unit
 * nodes. Creation itself is handed to HibernateCustomTypeService, and each element it produces is
 * then opened in an editor and returned to the caller.
 */
package com.telsaria.ampjpb.action.creation.customType

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeService
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class CreateCustomTypeAction : JpbElementCreationAction("Hibernate Custom Type", JpaIcons.Jpa.Converter) {
    companion object {
        const val ID = "com.telsaria.ampjpb.createCustomType"
    }

    override fun skipLicenseCheck(): Boolean = true

    override fun customUpdate(e: AnActionEvent, project: Project) {
        super.customUpdate(e, project)
        val module = e.getData(PlatformCoreDataKeys.MODULE)
        // The base update runs first, so these checks can only switch the action off. It is hidden
        // when the project or module is not JPA, when the visibility filter rejects the project,
        // or when it is a Hibernate 6 project.
        if (!HProjectUtils.isJpaProject(project, module) || ComponentVisibilityFilter.isNotAcceptable(project)
            || HProjectUtils.isHibernate6Project(project, module)
        ) e.presentation.isEnabledAndVisible = false
    }

    override fun isNonIdeaViewVisibleAction(e: AnActionEvent): Boolean {
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE)
        // Both conditions must hold: a Hibernate project and a selected node that is one of the
        // two persistence unit section types; no selection or any other node gives false.
        return HProjectUtils.isHibernateProject(e.project)
                && (selectedNode is PersistenceUnitSection || selectedNode is PersistenceUnitsSection)
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val arrayOfPsiElements = HibernateCustomTypeService.getInstance(project).createCustomType(directory).toTypedArray()
        val fileEditor = FileEditorManager.getInstance(project)
        // The true argument asks the platform to focus the editor of each created file as it
        // opens.
        arrayOfPsiElements.forEach { fileEditor.openEditor(OpenFileDescriptor(project, it.containingFile.virtualFile), true) }
        return arrayOfPsiElements
    }
}
