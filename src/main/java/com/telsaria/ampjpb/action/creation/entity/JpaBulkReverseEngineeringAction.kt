/*
 * Runs bulk reverse engineering of JPA entities from a database. A dialog collects models for new
 * entities and new attributes for existing ones. One cancellable write action with progress then
 * runs three undoable commands in order. The first creates enum classes and associated entities
 * outside this run. The second creates the new entity classes and shortens their references. The
 * third appends attributes to existing entities. Afterwards the editor navigates to the first
 * resolvable new or existing entity. The action returns an empty array in every case.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EnumType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.re.JpaReverseEngineeringHelper
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.re.bulk.AbstractBulkReverseEngineeringDialog
import com.telsaria.ampjpb.ui.re.bulk.ExistEntityModel
import com.telsaria.ampjpb.ui.re.bulk.JpaBulkReverseEngineeringDialog
import com.telsaria.ampjpb.util.shortenReferences
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil

open class JpaBulkReverseEngineeringAction : BulkReverseEngineeringAction(EntityResourceBundle.message("jpa.entities.from.db")) {
    companion object {
        const val ID = "com.telsaria.ampjpb.JpaBulkReverseEngineering"
    }

    /**
     * The target directory comes from the selected structure node and falls back to the given
     * directory. Cancelling the dialog returns an empty array, and nothing is created.
     */
    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiFile> {
        val node = event.getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor<*>?
        val psiDirectoryFromUnit = getDirectoryFromUnit(node, project)
        val targetDirectory = psiDirectoryFromUnit ?: directory

        val dialog = JpaBulkReverseEngineeringDialog(
            project,
            targetDirectory,
            getSelectedDataStore(event),
            getSelectedTableNames(event)
        )

        if (!dialog.showAndGet())
            return emptyArray()

        // These models describe entities to generate. Existing entities that only gain new columns
        // come separately from getExistEntityModels.
        val entityModels = dialog.createModels()

        val application = ApplicationManager.getApplication()


        val existEntityModels = dialog.getExistEntityModels()
        // Gathers the new attribute models of both groups, so the enums and associated entities
        // they reference can be created first. Attributes of new entities that are not
        // EntityAttributeModel are left out.
        val newAttributeModels = mutableListOf<EntityAttributeModel>()
        entityModels.forEach {
            val attributeModels = it.attributes

            newAttributeModels.addAll(attributeModels.filterIsInstance<EntityAttributeModel>())
        }
        existEntityModels.forEach {
            newAttributeModels.addAll(it.newAttrs)
        }

        // Generation runs only when the application is an ApplicationEx. Otherwise nothing is
        // written, but navigation still runs.
        if (application is ApplicationEx) {
            application.runWriteActionWithCancellableProgressInDispatchThread(
                EntityResourceBundle.message("create.entities.and.attributes"),
                project, null) { indicator ->

                createExternalDatatypeObjects(project, newAttributeModels, entityModels, dialog)

                JavaCodeStyleManager.getInstance(project)

                // Each step is its own command with global undo. Entity files are created before
                // any existing entity is modified.
                WriteCommandAction.writeCommandAction(project)
                    .withName(EntityResourceBundle.message("create.entity.models"))
                    .withGlobalUndo()
                    .run<Throwable> {
                        // Only results that are class owners contribute. Every class they own has
                        // its references shortened, not just the first one.
                        val createdEntityClasses = createEntities(entityModels, project, dialog, indicator)
                            .filterIsInstance<PsiClassOwner>()
                            .flatMap { it.classes.toList() }
                        createdEntityClasses.forEach { it.shortenReferences() }
                    }

                WriteCommandAction.writeCommandAction(project)
                    .withName(EntityResourceBundle.message("create.entity.attributes"))
                    .withGlobalUndo()
                    .run<Throwable> {
                        saveAttributes(existEntityModels, indicator)
                    }
            }
        }

        // Runs after the write action has returned, outside any command.
        navigateToCreatedClass(project, entityModels, existEntityModels)

        return emptyArray()
    }

    private fun navigateToCreatedClass(
        project: Project,
        entityModels: List<EntityModel>,
        existEntityModels: List<ExistEntityModel>
    ) {
        val entitySearch = EntitySearch.getInstance(project)
        // Prefers the first new model whose fqn resolves through the entity index. Models whose
        // class cannot be found are skipped.
        var toNavigateClass: PsiClass? = entityModels
            .mapNotNull {
                entitySearch.findByQualifiedName(it.fqn)
            }
            .firstOrNull()
        // Falls back to the first existing entity that is not marked expired. If nothing resolves,
        // no navigation happens.
        if (toNavigateClass == null) {
            toNavigateClass = existEntityModels
                .mapNotNull { if (it.entity.isExpired) null else it.entity.psiClass }
                .firstOrNull()
        }
        if (toNavigateClass != null) {
            PsiNavigateUtil.navigate(toNavigateClass)
        }
    }

    /**
     * Runs in its own undoable command. It creates the enum classes and associated entity classes
     * that new attributes point to, unless they already exist or are generated in this run.
     */
    private fun createExternalDatatypeObjects(
        project: Project,
        newAttributeModels: MutableList<EntityAttributeModel>,
        entityModels: List<EntityModel>,
        dialog: AbstractBulkReverseEngineeringDialog
    ) {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        WriteCommandAction.writeCommandAction(project).withName("Create Datatype Objects").withGlobalUndo()
            .run<Throwable> {
                newAttributeModels.forEach {
                    // Only an EntityModel type can describe an associated entity. Any other type
                    // leaves this null.
                    val entityModel = it.type as? EntityModel

                    if (it.mappingType == EntityAttribute.MappingType.ENUM) {
                        val attributeType = it.type
                        // An enum class is generated only when no class with its fqn exists in the
                        // project or its libraries.
                        if (attributeType is EnumType) {
                            val foundEnumClass =
                                javaPsiFacade.findClass(attributeType.fqn, GlobalSearchScope.allScope(project))
                            if (foundEnumClass == null) {
                                JpaReverseEngineeringHelper.getInstance(project).createEnumClass(
                                    dialog.entityDirectory,
                                    attributeType,
                                    dialog.generationLanguage
                                )
                            }
                        }
                    }


                    if (it.mappingType == EntityAttribute.MappingType.ASSOCIATION) {
                        if (entityModel != null) {
                            val table = entityModel.table
                            // Associations whose target model has a null or blank table name are
                            // skipped.
                            if (table.isNullOrBlank()) {
                                return@forEach
                            }

                            // Associated entities that are generated in this run are created elsewhere
                            if (entityModels.any { m -> DbIdentifierHelper.compareIdentifier(m.table, entityModel.table) }) {
                                return@forEach
                            }

                            val result = EntityCreator.getInstance(project)
                                .create(null, entityModel, dialog.entityDirectory, dialog.generationLanguage)

                            addTodoComment(result)
                        }
                    }
                }
            }
    }

    private fun addTodoComment(entityCreateResult: EntityCreator.EntityCreateResult?) {
        val createdEntityClass = entityCreateResult?.entity?.classes?.firstOrNull()

        if (createdEntityClass != null) {
            val classModifier = TemplateHelper.getInstance(createdEntityClass) ?: return

            val commentText = EntityResourceBundle.message("todo.reverse.engineering")

            classModifier.addCommentToEndOfClass(createdEntityClass, commentText)
        }
    }

    private fun saveAttributes(
        existEntityModels: List<ExistEntityModel>,
        indicator: ProgressIndicator
    ) {
        // Existing entities without new attributes are skipped and leave the progress text
        // unchanged.
        existEntityModels.forEach { existModel ->
            val newAttrs = existModel.newAttrs
            if (newAttrs.isEmpty()) {
                return@forEach
            }
            val existEntityPsi = existModel.entity
            indicator.text = EntityResourceBundle.message("save.entity.indicator", existEntityPsi.className)
            val existEntity = existEntityPsi.psiClass
            val entityModel = existEntityPsi.model
            val entityWriter = EntityWriter.getInstance(existEntity)
            val sortedAttrs = newAttrs.sortedBy { it.isTodoComment }
            // Requires the existing entity's model to be an Entity; any other model makes the cast
            // throw.
            entityWriter.addAttributes(entityModel as Entity, existEntity, sortedAttrs)
        }
    }

    /**
     * Processes models in dialog order. For each one it may first generate an embedded-id class
     * from the id attribute, then creates the entity. It returns every file the creations touched.
     */
    private fun createEntities(
        entityModels: List<EntityModel>,
        project: Project,
        dialog: AbstractBulkReverseEngineeringDialog,
        indicator: ProgressIndicator
    ): Array<PsiFile> {
        return entityModels
            .mapNotNull {
                indicator.text = EntityResourceBundle.message("create.entity.indicator", it.className)
                JpaReverseEngineeringHelper.getInstance(project)
                    .createEmbeddedIdEntityFromIdAttrIfNeed(it, dialog.entityDirectory, dialog.generationLanguage)
                val result = EntityCreator.getInstance(project)
                    .create(null, it, dialog.entityDirectory, dialog.generationLanguage)
                val attributes = it.attributes
                if (it.parent == null && (attributes.isEmpty() || attributes.size == 1)) {
                    addTodoComment(result)
                }
                // A null result drops that model. The affected files of all models are flattened
                // into one array.
                result?.affectedFiles
            }
            .flatMap { it.asList() }
            .toTypedArray()

    }
}
