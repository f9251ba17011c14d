/*
 * Creates Blaze Persistence entity views through EntityViewCreateDialog. customUpdate hides the
 * action outside Blaze Persistence projects before the superclass rules apply. Visibility also
 * extends to the structure tree's persistence-units and DTOs sections and to Spring Boot projects.
 * createElements searches for a source class to preselect, in this order: the selected element,
 * the entity of a selected DTOs section, then the file's POJO bean class. It then navigates to
 * each created class and returns them.
 */
package com.telsaria.ampjpb.action.creation.projection.entityview

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toLightElement
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember

@Suppress("ComponentNotRegistered")
class CreateEntityViewAction @JvmOverloads constructor(text: String = EntityResourceBundle.message("blaze.persistence.entity.view")): JpbElementCreationAction(
    text,
    JpaIcons.Jpa.BlazePersistenceEntityView
) {

    companion object {
        const val ID : String = "com.telsaria.ampjpb.createEntityView"
    }

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Without Blaze Persistence the action is hidden no matter what the superclass update
        // would decide.
        if (!HProjectUtils.isBlazePersistenceProject(project, null)) {
            e.presentation.setEnabledAndVisible(false)
            return
        }
        super.customUpdate(e, project)
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val dialog = EntityViewCreateDialog(project, directory)

        // The selected element is converted to its light form first; a member resolves to its
        // containing class, and any other element kind gives null.
        var pc: PsiClass? = (event.getData(CommonDataKeys.PSI_ELEMENT)?.let { it.toLightElement() })?.let {
            when (it) {
                is PsiClass -> it
                is PsiMember -> it.containingClass
                else -> null
            }
        }

        // Falls back to the entity whose qualified name is stored on a selected DTOs section of
        // the structure tree.
        if (pc == null) {
            pc = getEntityFromTree(event)?.psiClass
        }

        if (pc == null) {
            // The last fallback is the POJO bean class of the event's file.
            pc = ActionUtils.getPsiFile(event)?.let { PojoBeanUtils.getPojoBeanClass(it) }
        }

        if (pc != null) {
            // Only a class that PojoBeanUtils accepts as a POJO is preselected; otherwise the
            // dialog opens with nothing chosen.
            if (PojoBeanUtils.isPojo(pc)) {
                dialog.selectPojoClass(pc)
            }
        }

        // A cancelled dialog yields an empty array; otherwise each created class is opened without
        // requesting focus.
        val createdClasses = dialog.showAndGetResult() ?: return PsiElement.EMPTY_ARRAY
        createdClasses.forEach {
            it.navigate(false)
        }
        return createdClasses.toTypedArray()
    }

    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        val selectedNode = event.getData(StructureKeys.STRUCTURE_NODE)
        // Besides the superclass's places, the action also appears when the structure node is a
        // persistence-units or DTOs section.
        return super.isNonIdeaViewVisibleAction(event) ||
                selectedNode is PersistenceUnitsSection ||
                selectedNode is DtosSection
    }

    private fun getEntityFromTree(event: AnActionEvent): Entity? {
        // Returns null unless the selected node is a DtosSection with a non-null entity qualified
        // name and EntitySearch finds that entity.
        val dtosSection: DtosSection = event.getData(StructureKeys.STRUCTURE_NODE) as? DtosSection ?: return null
        val fqn: String = dtosSection.entityFqn ?: return null
        return EntitySearch.getInstance(event.project).findEntityByQualifiedName(fqn)
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        // A Spring Boot project also counts as a reason to show the action.
        return super.isVisibleByProjectDependency(project, module) ||
                HProjectUtils.isSpringBootProject(project, module)
    }

}
