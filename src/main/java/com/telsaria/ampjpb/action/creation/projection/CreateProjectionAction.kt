/*
 * Implements the action that creates a Spring Data projection through `ProjectionCreateDialog`,
 * pre-seeding it with a source POJO taken from the user's context. The source class is sought in
 * order: the PSI class selected in the event, then the domain entity behind a DTO section in the
 * structure tree, then the POJO class of the open file. Before the dialog opens, the class is
 * wrapped as a bean via `PojoBeanFactory`. The menu item is hidden outright in projects without
 * Spring Data. Elsewhere in the structure tree it appears for DTO sections, but not for MyBatis
 * DTO sections.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootDtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.MyBatisDtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement

class CreateProjectionAction(text: String = EntityResourceBundle.message("spring.data.projection"))
    : JpbElementCreationAction(
    text,
    JpaIcons.SpringData.Projection
), AmplicodeDesignerActionPresentation {

    companion object {
        const val ID = "com.telsaria.ampjpb.createSpringProjection"
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        // Unlike DTO creation, the dialog is built directly here, so a dialog is always available
        // and only a cancel yields no elements.
        val dialog = ProjectionCreateDialog(project, directory)

        // Each later lookup runs only when the earlier ones found nothing, so an explicit
        // selection wins over the tree node, and the tree node over the open file.
        var pojoBeanClassElement = ActionUtils.findSelectedPsiClass(event)
        if (pojoBeanClassElement == null) {
            pojoBeanClassElement = getDomainEntityFromTree(event)
        }
        if (pojoBeanClassElement == null) {
            val psiFile = ActionUtils.getPsiFile(event)  // entity can be selected in editor view

            pojoBeanClassElement = if (psiFile != null) PojoBeanUtils.getPojoBeanClass(psiFile) else null
        }
        if (pojoBeanClassElement != null) {
            // Only POJO classes are preselected; there is no mapper branch for projections.
            if (PojoBeanUtils.isPojo(pojoBeanClassElement)) {
                (dialog as AttributesTreeDialog).selectPojoBean(PojoBeanFactory.getBean(pojoBeanClassElement))
            }
        }

        // A null dialog result means the user cancelled, and an empty array is returned.
        val createdProjectionClasses = dialog.showAndGetResult() ?: return PsiElement.EMPTY_ARRAY
        // Only the last created projection is opened, without requesting focus; an empty result
        // list opens nothing.
        createdProjectionClasses.lastOrNull()?.navigate(false)

        return createdProjectionClasses.toTypedArray()
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Hide item if project has no Spring Data dependencies
        if (!HProjectUtils.isSpringDataProject(project)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        // The base update runs only after the Spring Data check passes, so the base logic can
        // never re-show an item that was hidden above.
        super.customUpdate(e, project)
    }

    /**
     * Widens visibility beyond the base rule to the persistence-units section, DTO sections other
     * than MyBatis ones, and aggregate-root DTO sections.
     */
    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        if (super.isNonIdeaViewVisibleAction(event)) {
            return true
        }
        val nodeDescriptor = event.getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor<*>?
        return nodeDescriptor is PersistenceUnitsSection
                || (nodeDescriptor is DtosSection && nodeDescriptor !is MyBatisDtosSection)
                || nodeDescriptor is AggregateRootDtosSection
    }

    /**
     * Resolves the selected tree node to a domain entity only when the node is a `DtosSection`
     * with a non-null `entityFqn`; a `MyBatisDtosSection` also passes this cast if it reaches
     * here.
     */
    private fun getDomainEntityFromTree(event: AnActionEvent): PsiClass? {
        val project: Project = event.project ?: return null
        return (event.getData(StructureKeys.STRUCTURE_NODE) as? DtosSection)
                ?.entityFqn
                ?.let { PojoBeanSearch.getInstance(project).findDomainEntityByQualifiedName(it) }
    }

    override fun isVisibleByProjectDependency(project: Project, module: com.intellij.openapi.module.Module?): Boolean {
        // Either the base dependency check or a Spring Boot project makes the action eligible, but
        // `customUpdate` still hides it without Spring Data.
        return super.isVisibleByProjectDependency(project, module) || HProjectUtils.isSpringBootProject(project, module)
    }

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("create.projection")
}
