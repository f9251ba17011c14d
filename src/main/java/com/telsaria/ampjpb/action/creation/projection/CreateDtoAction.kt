/*
 * Implements the action that creates a DTO class through a dialog, pre-seeding the dialog with a
 * class taken from the user's current context. `createElements` looks for that class in a fixed
 * order: first the PSI class selected in the event, then the entity behind a DTO section in the
 * structure tree, then the POJO class of the open file. A POJO is passed to the dialog as the
 * source class, and a MapStruct mapper is passed as the mapper. The created classes are opened in
 * the editor and returned. Visibility is widened to certain structure-tree sections and to Spring
 * Boot projects.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootDtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil

class CreateDtoAction(text: String = EntityResourceBundle.message("dto")) :
    JpbElementCreationAction(text, JpaIcons.Jpa.Dto),
    AmplicodeDesignerActionPresentation {

    companion object {
        const val ID = "com.telsaria.ampjpb.createJpaDto"
    }

    override fun getPremPlace(): PremPlace = PremPlace.DTO

    /**
     * Returns an empty array in two cases: when the provider supplies no dialog for this project
     * and directory, or when the dialog yields no result.
     */
    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val createDialog: DtoCreateDialog = DtoDialogProvider.INSTANCE.dtoCreateDialog(project, directory) ?: return emptyArray()
        // Each lookup below runs only if the earlier ones found nothing, so an explicit selection
        // takes priority over the tree node, and the tree node over the open file.
        var pojoBeanClassElement: PsiClass? = ActionUtils.findSelectedPsiClass(event)
        if (pojoBeanClassElement == null) {
            pojoBeanClassElement = getDomainEntityFromTree(event)
        }

        if (pojoBeanClassElement == null) {
            val psiFile = ActionUtils.getPsiFile(event)  // entity can be selected in editor view
            pojoBeanClassElement = if (psiFile != null) PojoBeanUtils.getPojoBeanClass(psiFile) else null
        }

        // A class that is neither a POJO nor a MapStruct mapper is ignored, and the dialog then
        // opens with nothing preselected.
        if (pojoBeanClassElement != null) {
            if (PojoBeanUtils.isPojo(pojoBeanClassElement)) {
                (createDialog as AttributesTreeDialog).selectPojoClass(pojoBeanClassElement)
            } else if (MapStructUtil.isMapStructMapper(pojoBeanClassElement)) {
                createDialog.selectMapper(pojoBeanClassElement)
            }
        }

        // A null result from the dialog is treated as a cancel and produces no elements.
        val createdClasses = createDialog.showAndGetResult() ?: return PsiElement.EMPTY_ARRAY
        createdClasses.forEach {
            // Each created class is navigated to with focus requested, so creating several classes
            // opens several editors.
            PsiNavigateUtil.navigate(it as PsiClass?, true)
        }

        return createdClasses.toTypedArray()
    }

    /**
     * Besides the base rule, the action stays visible when the structure tree's current node is
     * the persistence-units section or either DTO section.
     */
    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        if (super.isNonIdeaViewVisibleAction(event)) {
            return true
        }
        val nodeDescriptor = event.getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor<*>?
        return nodeDescriptor is PersistenceUnitsSection
                || nodeDescriptor is DtosSection
                || nodeDescriptor is AggregateRootDtosSection
    }

    /**
     * Only a `DtosSection` node with a non-null `entityFqn` that resolves to a domain entity gives
     * a class; every other case, including a missing project, returns null.
     */
    private fun getDomainEntityFromTree(event: AnActionEvent): PsiClass? {
        val project: Project = event.project ?: return null
        return (event.getData(StructureKeys.STRUCTURE_NODE) as? DtosSection)
            ?.entityFqn
            ?.let { PojoBeanSearch.getInstance(project).findDomainEntityByQualifiedName(it) }
    }

    override fun isVisibleByProjectDependency(project: Project, module: com.intellij.openapi.module.Module?): Boolean {
        // Either the base dependency check or a Spring Boot project is enough for the action to
        // show.
        return super.isVisibleByProjectDependency(project, module) || HProjectUtils.isSpringBootProject(project, module);
    }

    override fun getSpecificPresentableName(): String = EntityResourceBundle.message("create.dto")
}
