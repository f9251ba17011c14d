/*
 * A project-level service runs the flow that adds attributes to DTOs. It shows
 * AddAttributesToDtoDialog and, if the user confirms, builds a list of AddToDtoModel. Inside one
 * write command it generates the chosen fields in each DTO class, then updates every MapStruct
 * mapper that maps the entity to that DTO. It navigates to the given DTO class at the end.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.DtoCreator
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.util.PsiNavigateUtil

@Service(Service.Level.PROJECT)
class AddAttributesToDtoHandler {

    companion object {
       /**
        * Each project gets its own instance, resolved through the platform service container.
        */
       fun getInstance(project: Project) : AddAttributesToDtoHandler{
           return project.service()
       }
    }

    fun addAttributesToDto(
        directory: PsiDirectory,
        pojoBean: PojoBean,
        dtoClass: PsiClass? = null,
        selectedField: PsiField? = null,
        anchor: PsiMember? = null
    ) {
        val project = directory.project
        // If JpaSectionUtils.needToShowDialog returns true, the method returns before any dialog
        // is shown or any code is changed.
        if (JpaSectionUtils.needToShowDialog(project)) return
        val addAttributesToDtoDialog = AddAttributesToDtoDialog(project, directory, pojoBean, dtoClass, selectedField)
        if (addAttributesToDtoDialog.showAndGet()) {
            val result: List<AddToDtoModel> = addAttributesToDtoDialog.buildModel()
            // All PSI edits run inside a single write command, so IntelliJ records them as one
            // undoable step.
            WriteCommandAction.runWriteCommandAction(project) {
                // Models whose dtoClass resolves to null are skipped.
                result.forEach forEach@{ dtoModel ->
                    val psiElement = dtoModel.dtoClass ?: return@forEach
                    // When no DtoCreator is found for the class, no fields are generated, but the
                    // mapper update below still runs. External objects are created before the
                    // fields are placed relative to the anchor.
                    DtoCreator.getInstance(psiElement)?.let {
                        it.createExternalObjects(psiElement, dtoModel)
                        it.generateFields(psiElement, dtoModel, anchor)
                    }
                    // The !! throws for a class that has no qualified name, such as a local or
                    // anonymous class.
                    val targetFqn = psiElement.qualifiedName!!
                    // Mappers are looked up by the entity FQN together with the DTO FQN.
                    val mapperImpl = MapStructUtil.getMappersFromEntityToDto(pojoBean.fqn, targetFqn, project)

                    mapperImpl.forEach {
                        val method = it.method
                        // Mappers that have no method are skipped. For each one that has a method,
                        // the mapping lines are added first and the attribute mapper methods
                        // second.
                        if (method != null) {
                            MapperCreator.getInstance(psiElement)?.let { mapperCreator ->
                                mapperCreator.addMissingMappings(dtoModel, method)
                                mapperCreator.addMissingAttributesMappers(dtoModel, method)
                            }
                        }
                    }
                }
            }
            // Navigation uses the dtoClass argument and runs after the write command has finished.
            PsiNavigateUtil.navigate(dtoClass)
        }
    }
}
