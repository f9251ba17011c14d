/*
 * Adds MapStruct mapping methods to an existing mapper class in the editor. The action is offered
 * only for writable MapStruct mappers that pass the visibility filter. Its handler runs outside a
 * write action so it can show a modal dialog first. After the user picks an entity, a DTO class
 * and mapping directions, the handler loads a MapperModel and a linked-attribute DTO model into a
 * MapperCreator. It then adds one method per chosen mapping inside a single write command and
 * finishes with missing-attribute mappers and post-processing. updateModels must run before the
 * loop, and updateDtoModel runs for each mapping before that mapping's method is added.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.creation.JpaBaseGenerateAction
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.ExistingBeanAndDtoLinkedAttributes
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.icons.AllIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

class AddMapperMethodsAction : JpaBaseGenerateAction(MyCodeInsightActionHandler()) {

    init {
        templatePresentation.icon = AllIcons.Actions.Diff
        templatePresentation.text = EntityResourceBundle.message("mapStruct.create.methods")
        templatePresentation.description = EntityResourceBundle.message("mapStruct.create.methods.description")
    }

    /**
     * All three checks must pass: the visibility filter must not reject the project, the class's
     * navigation element must be writable, and MapStructUtil must recognize the class as a mapper.
     */
    override fun isValidForClass(targetClass: PsiClass): Boolean {
        val project = targetClass.project
        return !ComponentVisibilityFilter.isNotAcceptable(project) &&
                targetClass.isNavigationElementWritable() &&
                MapStructUtil.isMapStructMapper(targetClass)
    }

    private class MyCodeInsightActionHandler : CodeInsightActionHandler {
        /**
         * Returning false lets invoke show the modal dialog before it opens its own write command
         * for the edits.
         */
        override fun startInWriteAction(): Boolean {
            return false
        }

        override fun invoke(project: Project, editor: Editor, file: PsiFile) {

            if (JpaSectionUtils.needToShowDialog(project)) {
                return
            }

            // Each guard below returns silently, so a missing selected class, creator, mapper
            // status or containing directory leaves the code unchanged.
            val mapperClass = file.getSelectedClass(editor) ?: return

            val mapperCreator = MapperCreator.getInstance(mapperClass) ?: return

            if (!MapStructUtil.isMapStructMapper(mapperClass)) {
                return
            }

            val directory = file.containingDirectory ?: return

            val mapperDialog = MapperMethodCreationDialog(project, mapperClass, directory)
            // Cancelling the dialog ends the action before any model is updated or any code is
            // written.
            if (!mapperDialog.showAndGet()) return

            val entity = mapperDialog.getEntity()
            val dtoClass: PsiClass = mapperDialog.getDtoClass()
            // The offset is computed once, so every generated method is inserted at the same
            // caret-based offset.
            val caretOffset = EntityUtil.getCaretOffset(mapperClass, editor, EntityAttributeEditDialog.InsertPosition.Caret)

            val dtoModel = ExistingBeanAndDtoLinkedAttributes(entity, dtoClass)

            // The !! assertions throw if the chosen DTO class has no qualified name or no name, as
            // with anonymous or local classes.
            mapperCreator.updateModels(
                    MapperModel(
                            mapperInfo = ExistingMapperInfo(mapperClass),
                            dtoClassFqn = dtoClass.qualifiedName!!,
                            dtoClassName = dtoClass.name!!,
                            entityClassFqn = entity.fqn,
                            entityClassName = entity.className
                    ), dtoModel
            )

            // All PSI edits happen inside one write command, so they can be undone as a single
            // step.
            WriteCommandAction.runWriteCommandAction(mapperClass.project) {
                // Create methods and add to class
                for (mapping in mapperDialog.getMappingsToCreate()) {

                    // Single-type mappings use a flat DTO model and map attributes in both directions
                    val isSingleType = mapping.second == null
                    // In the single-type case the second list swaps each entry's arguments, so an
                    // entry built as (a, b) becomes (b, a). In the other case both lists are
                    // empty.
                    val (mapStructAttributesDto, mapStructAttributesEntity)
                            = when {
                        isSingleType -> {
                            val dtoFlatModel = ExistingBeanAndDtoLinkedAttributes(entity, dtoClass, true)
                            mapperCreator.updateDtoModel(dtoFlatModel)
                            MapStructUtil.getSourceDtoTargetEntityListRecursively(project, dtoFlatModel.attributes)
                                    .let { attrs -> attrs to attrs.map { MapStructUtil.MappingInfo(it.target, it.source) } }
                        }
                        else -> {
                            // Restores the nested DTO model, so a flat model set by an earlier
                            // single-type mapping in the same loop does not carry over.
                            mapperCreator.updateDtoModel(dtoModel)
                            listOf<MapStructUtil.MappingInfo>() to listOf<MapStructUtil.MappingInfo>()
                        }
                    }


                    // Generate the mapper method for the mapping direction
                    when (mapping.first) {
                        MappingDirection.FROM_ENTITY_TO_DTO -> {
                            // Entity-to-DTO methods receive the swapped list.
                            mapperCreator.addMapStructMethod(
                                    entity.fqn,
                                    dtoClass.qualifiedName!!,
                                    mapping.second,
                                    mapperClass,
                                    mapStructAttributesEntity,
                                    null,
                                    false,
                                    null,
                                    null,
                                    caretOffset)
                        }


                        MappingDirection.FROM_DTO_TO_ENTITY -> {
                            // DTO-to-entity methods receive the list in the order
                            // getSourceDtoTargetEntityListRecursively returned it.
                            mapperCreator.addMapStructMethod(
                                    dtoClass.qualifiedName!!,
                                    entity.fqn,
                                    mapping.second,
                                    mapperClass,
                                    mapStructAttributesDto,
                                    null,
                                    false,
                                    null,
                                    null,
                                    caretOffset)
                        }

                        MappingDirection.UPDATE_ENTITY_FROM_DTO -> {
                            // Update methods take no attribute lists and no caret offset, only the
                            // mapping's second element and the null-mapping strategy chosen in the
                            // dialog.
                            mapperCreator.addMapStructUpdateMethod(mapping.second, mapperClass, null,
                                    nullPropertyMappingStrategy = mapperDialog.getNullMappingStrategy())
                        }
                    }
                }

                // Generate methods for missing attributes mapping
                mapperCreator.addMissingAttributesMappersToPostProcess(dtoModel, mapperClass)
                // Post-processing runs once, after every method and the queued missing-attribute
                // mappers have been added.
                mapperCreator.postProcessClass(mapperClass, false)
            }
        }
    }
}
