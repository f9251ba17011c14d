/*
 * An IDE action that asks the user for converter settings in a dialog, generates the converter
 * class and opens it in the editor. createElements returns an empty array when the dialog is
 * cancelled or generation returns null; otherwise it returns the one created class. The action is
 * also shown outside the usual project view when the selected structure node is a persistence unit
 * section or the persistence units section.
 */
package com.telsaria.ampjpb.action.creation.converter

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.action.creation.customType.HibernateCustomTypeEditorDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class CreateJpaConverterAction : JpbElementCreationAction(EntityResourceBundle.message("jpa.converter.action"), JpaIcons.Jpa.Converter) {
    override fun skipLicenseCheck(): Boolean = true

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // The dialog's result is cast to JpaConverterCreationInfo below, so any other result type
        // would throw a ClassCastException.
        val creationInfo = HibernateCustomTypeEditorDialog(project, directory).showAndGetResult()
                ?: return emptyArray()
        val resultFile = JpaConverterGenerator.getInstance(project).generate(creationInfo as JpaConverterCreationInfo) ?: return emptyArray()

        openConverter(resultFile, project)
        return arrayOf(resultFile)
    }

    override fun isNonIdeaViewVisibleAction(e: AnActionEvent): Boolean{
        val node = e.getData(StructureKeys.STRUCTURE_NODE)
        return  node is PersistenceUnitSection || node is PersistenceUnitsSection
    }

    private fun openConverter(psiClass: PsiClass, project: Project){
        val entityFile = psiClass.containingFile.virtualFile
        // navigate(true) opens the file and requests focus for the editor.
        OpenFileDescriptor(project, entityFile).navigate(true)
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createJpaConverter"
    }
}
