/*
 * Adds attributes to an entity class from a DTO after the user confirms a dialog, then updates
 * existing MapStruct mappers from that DTO to the entity so the new attributes get mapped. The
 * dialog builds a list of results. Each result pairs a DTO class with the entity attributes chosen
 * for it. All writes for all results run inside one write command on the entity's file. Navigation
 * to the entity class happens only after that command finishes.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.findExistingEditor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.util.PsiNavigateUtil

@Service(Service.Level.PROJECT)
class AddAttributesFromDtoHandler {

    fun addAttributesToEntity(
            directory: PsiDirectory,
            entity: Entity,
            dtoClass: PsiClass? = null,
            selectedField: PsiField? = null
    ) {
        val project = directory.project
        val dialog = AddAttributesFromDtoDialog(project, directory, entity, dtoClass, selectedField)

        // showAndGet returns true only when the dialog is confirmed, so cancelling changes
        // nothing.
        if (dialog.showAndGet()) {
            val result = dialog.buildModel()
            // An entity without a backing PSI class is dropped silently, even after the dialog was
            // confirmed.
            val entityClass = entity.psiClass ?: return
            val entityFile = entityClass.containingFile

            // One write command over the entity file groups every attribute and mapping edit, so a
            // single undo reverts them together.
            WriteCommandAction.writeCommandAction(project, entityFile)
                    .withGroupId("Studio entity properties editor's write action")
                    .run<Throwable> { for (it in result) {
                        // A result is skipped entirely, attributes included, when its DTO class is
                        // missing or has no qualified name.
                        val resultDtoClass = it.dtoClass ?: continue
                        val dtoClassFqn = resultDtoClass.qualifiedName ?: continue

                            for (entityAttribute in it.entityAttributes) {
                                // The offset is recomputed for each attribute, so each insert
                                // lands after the last existing attribute, including the ones just
                                // added.
                                val caretOffset = EntityUtil.getCaretOffset(
                                        entityClass,
                                        entityFile.findExistingEditor(),
                                        EntityAttributeEditDialog.InsertPosition.LastExistedAttribute
                                )

                                EntityWriter.getInstance(entityClass).addAttribute(
                                        entity,
                                        entityClass,
                                        entityAttribute,
                                        caretOffset
                                )
                            }

                            // Mappers are looked up by the DTO and entity qualified names after
                            // the attributes are written, so the added mappings can refer to the
                            // new fields.
                            val mappers = MapStructUtil.getMappersFromDtoToEntity(dtoClassFqn, entity.fqn, project)

                            for (mapper in mappers) {
                                val method = mapper.method

                                if (method != null) {
                                    // The result is skipped when no MapperCreator is found for the
                                    // DTO class.
                                    MapperCreator.getInstance(resultDtoClass)?.addMissingMappings(it, method)
                                }
                            }
                        }
                    }
            PsiNavigateUtil.navigate(entityClass)
        }
    }

    companion object {
        fun getInstance(project: Project) = project.service<AddAttributesFromDtoHandler>()
    }
}
