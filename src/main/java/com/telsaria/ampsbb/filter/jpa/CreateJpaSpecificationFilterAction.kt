/*
 * Adds an IDE action that opens a dialog for creating a JPA specification filter, preselecting a
 * class found in the current selection when there is one. createElements first takes a class from
 * the event's PSI element and otherwise from the event's file. It then shows
 * SpecificationFilterCreateDialog and opens each created element without moving focus. Visibility
 * is decided by the base check or a persistence-units structure node, and by the project using
 * Spring Data JPA.
 */
package com.telsaria.ampsbb.filter.jpa

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember

class CreateJpaSpecificationFilterAction : JpbElementCreationAction(
        SpringBundle.message("jpa.specification.filter"),
        AllIcons.General.Filter
) {
    companion object {
        const val ID = "com.telsaria.ampsbb.createJpaSpecificationFilter"
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val psiElement = event.getData(CommonDataKeys.PSI_ELEMENT)?.let { it.toLightElement() }
        // A selected field or method resolves to its containing class, so invoking the action on a
        // member still targets that class.
        var psiClass: PsiClass? = when (psiElement) {
            is PsiClass -> psiElement
            is PsiMember -> psiElement.containingClass
            else -> null
        }

        if (psiClass == null) {
            val file = ActionUtils.getPsiFile(event)
            if (file != null)
                psiClass = PojoBeanUtils.getPojoBeanClass(file)
        }

        val dialog = SpecificationFilterCreateDialog(project, directory)
        psiClass?.let {
            // Only a POJO is preselected; any other class leaves the dialog with no selection.
            if (PojoBeanUtils.isPojo(it))
                dialog.selectPojoClass(it)
        }
        // A null dialog result returns an empty array, so nothing is navigated to.
        val result = dialog.showAndGetResult() ?: return emptyArray()
        result.forEach { it.navigate(false) }
        return result.toTypedArray()
    }

    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        return if (super.isNonIdeaViewVisibleAction(event)) {
            true
        } else {
            // Also shows the action in the structure view when the selected node is the
            // persistence units section.
            val data = event.getData(StructureKeys.STRUCTURE_NODE)
            data is PersistenceUnitsSection
        }
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?) =
            HProjectUtils.isSpringDataJpaProject(project, module)
}
