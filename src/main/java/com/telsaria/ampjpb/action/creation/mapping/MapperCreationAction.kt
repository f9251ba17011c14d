/*
 * Action that creates a MapStruct mapper for an entity and a DTO. It stays hidden unless the
 * project or module uses MapStruct, and outside the project view it also appears on
 * persistence-unit, DTO and MapStruct structure sections. When run, it picks a starting class from
 * the selected element, a DTO section in the structure tree, or the current file's entity, and
 * preselects it in the creation dialog. The dialog result becomes a MapperModel, which the creator
 * for the chosen language turns into a class, and the editor then navigates there.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AggregateRootMapstructSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DtosSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.MapstructSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitsSection
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.module
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.util.PsiNavigateUtil

class MapperCreationAction(text: String = EntityResourceBundle.message("mapStruct.interface"))
    : JpbElementCreationAction(text, AllIcons.Actions.Diff), AmplicodeDesignerActionPresentation {

    companion object {
        const val ID = "com.telsaria.ampjpb.createMapper"
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Takes the module from the context, or else from the selected class; it can still be
        // null.
        val module = e.getData(PlatformDataKeys.MODULE) ?: ActionUtils.findSelectedPsiClass(e)?.module()

        // Checked before the base update so that the base logic cannot show the action in projects
        // without MapStruct.
        if (!MapStructUtil.isMapStructProject(project, module)) {
            e.presentation.setEnabledAndVisible(false)
            return
        }

        super.customUpdate(e, project)
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {

        val dialog = MapperCreationDialog(project, directory)

        // The first match wins: the selected element, converted to its light form, as a class or a
        // member's containing class; then a DTO section in the structure tree; then the entity
        // class of the current file.
        val selectedClass: PsiClass? = event.getData(CommonDataKeys.PSI_ELEMENT)
            ?.let<PsiElement, PsiElement> { it.toLightElement() }
            ?.let { element ->
                when (element) {
                    is PsiClass -> element
                    is PsiMember -> element.containingClass
                    else -> null
                }
            }
            ?: getDomainEntityFromTree(event)
            ?: ActionUtils.getPsiFile(event)?.let { EntityUtil.getEntityClass(it) }

        // Only POJO classes are preselected. When the class is a DTO of a known entity, that
        // entity becomes the bean and the class the DTO; otherwise the class itself becomes the
        // bean.
        selectedClass
            .takeIf { (selectedClass != null) && PojoBeanUtils.isPojo(selectedClass) }
            ?.let { entityClass ->
                val entity = EntityDtoService.getInstance(project).findEntityByDtoClass(entityClass)
                if (entity != null) {
                    dialog.selectPojoBean(PojoBeanFactory.getBean(entity))
                    dialog.selectDto(entityClass)
                } else {
                    dialog.selectPojoBean(PojoBeanFactory.getBean(entityClass))
                }
            }

        // Cancelling, or any result that is not a MapperCreationInfo, ends the action with no
        // elements created.
        val mapperCreationInfo = dialog.showAndGetResult() as? MapperCreationInfo ?: return PsiElement.EMPTY_ARRAY

        val mapperClass: PsiClass? =
            createMapper(mapperCreationInfo, dialog.generationLanguage, project, dialog.dtoModel)
        PsiNavigateUtil.navigate(mapperClass)
        // mapperClass stays null when the DTO has no name or no creator exists for the language
        @Suppress("UNCHECKED_CAST")
        return arrayOf<PsiElement?>(mapperClass) as Array<PsiElement>
    }

    private fun createMapper(mapperInfo: MapperCreationInfo, generationLanguage: SourceLanguage,
                           project: Project, dtoModel: AttributesOwner): PsiClass? {
        val selectedEntity = mapperInfo.entity
        val dto = mapperInfo.dto

        // The model needs both the qualified and the simple DTO name, so a missing one stops
        // creation here.
        if (dto.qualifiedName == null || dto.name == null) {
            return null
        }

        // The non-null assertions rely on the check just above.
        val model = MapperModel(mapperInfo, dtoClassFqn = dto.qualifiedName!!, dtoClassName = dto.name!!,
            entityClassFqn = selectedEntity.fqn, entityClassName = selectedEntity.className)
        // The MapStruct component model comes from the project, so generated mappers follow its
        // setting.
        model.mapStructComponentModel = MapStructUtil.getMapStructComponentModel(project)
        // The creator is chosen by generation language; when no creator exists for it, the result
        // is null.
        return MapperCreator.getInstance(project, generationLanguage.language)?.create(mapperInfo, model, dtoModel)
    }

    /**
     * The base rule comes first; otherwise only the four listed structure sections make the action
     * visible.
     */
    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        return when {
            super.isNonIdeaViewVisibleAction(event) -> true
            else -> when (event.getData(StructureKeys.STRUCTURE_NODE)) {
                is PersistenceUnitsSection,
                is DtosSection,
                is MapstructSection,
                is AggregateRootMapstructSection -> true
                else -> false
            }
        }
    }

    /**
     * Only a DTO section with an entity FQN yields a class, looked up as a domain entity; without
     * a project the result is null.
     */
    private fun getDomainEntityFromTree(event: AnActionEvent): PsiClass? {
        val project = event.project ?: return null
        val structureNodeElement = event.getData(StructureKeys.STRUCTURE_NODE)
        return when {
            structureNodeElement is DtosSection -> {
                structureNodeElement.entityFqn?.let {
                    PojoBeanSearch.getInstance(project).findDomainEntityByQualifiedName(it)
                }
            }
            else -> null
        }
    }

    /**
     * Updates run on a background thread, so customUpdate and its checks must not touch Swing
     * components.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    /**
     * Also visible in any Spring Boot project or module, even when the base dependency check
     * fails.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean =
        super.isVisibleByProjectDependency(project, module) || HProjectUtils.isSpringBootProject(project, module)

    override fun getSpecificPresentableName(): String {
        return EntityResourceBundle.message("create.mapper.class")
    }
}
