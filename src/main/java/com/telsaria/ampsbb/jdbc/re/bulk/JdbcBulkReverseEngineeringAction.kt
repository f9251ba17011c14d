/*
 * Reverse engineers database tables into Spring Data JDBC table classes, and adds newly chosen
 * columns to table classes that already exist. After the user confirms the dialog, the dialog
 * yields models for new tables and for new attributes of existing classes. One cancellable write
 * action with progress then runs up to three undoable commands in order. The first creates missing
 * enum classes and the table classes that associations reference. The second creates the new table
 * classes with their attributes. The third writes the extra attributes into the existing classes.
 * Navigation goes to the first created class, or to the first updated entity when no table was
 * created.
 */
package com.telsaria.ampsbb.jdbc.re.bulk

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.action.creation.entity.BulkReverseEngineeringAction
import com.telsaria.ampjpb.model.DbIdentifierHelper
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EnumType
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcTableModel
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.re.JpaReverseEngineeringHelper
import com.telsaria.ampjpb.ui.re.bulk.AbstractBulkReverseEngineeringDialog
import com.telsaria.ampjpb.ui.re.bulk.ExistEntityModel
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampsbb.jdbc.JdbcTableCreator
import com.telsaria.ampsbb.model.jdbc.JdbcTableWriter
import com.telsaria.ampsbb.structure.domain.JdbcPersistenceSection
import com.telsaria.ampsbb.structure.domain.JdbcTableSection
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil

/**
 * Reverse engineers JDBC tables from a database.
 * The action has several steps:
 * 1) Show re-dialog;
 * 2) Create table classes via model structure;
 * 3) Create attributes;
 */
open class JdbcBulkReverseEngineeringAction : BulkReverseEngineeringAction(EntityResourceBundle.message("jdbc.table.from.db")) {

    companion object {
        const val ID = "com.telsaria.ampsbb.JdbcBulkReverseEngineeringAction"
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiFile> {
        // A node selected in the structure view may point to a persistence unit with its own
        // directory, and that directory is preferred. The directory the action was invoked on is
        // used only when no such directory is found.
        val node = event.getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor?
        val psiDirectory = getDirectoryFromUnit(node, project)
        val dialog = JdbcBulkReverseEngineeringDialog(project, psiDirectory ?: directory, getSelectedDataStore(event), getSelectedTableNames(event))

        // showAndGet is true only when the dialog is confirmed; on cancel nothing is generated and
        // an empty array is returned.
        if (dialog.showAndGet()) {
            val entityModels = dialog.createModels()
            val existEntityModels = dialog.getExistEntityModels()

            // The combined list feeds only the datatype step, so it covers attributes of both new
            // and existing classes.
            val newAttributeModels = mutableListOf<EntityAttributeModel>().apply {
                entityModels.forEach { addAll(it.attributes) }
                existEntityModels.forEach { addAll((it.newAttrs)) }
            }

            val application = ApplicationManager.getApplication()
            // Generation happens only when the application is an ApplicationEx. Otherwise the
            // dialog result is dropped and an empty array is returned.
            if (application is ApplicationEx) {
                application.runWriteActionWithCancellableProgressInDispatchThread(
                    EntityResourceBundle.message("create.entities.and.attributes"), project, null
                ) {
                    // Runs before the other commands, so enum classes and association target
                    // classes already exist when the attributes that use them are written.
                    createExternalDatatypeObjects(project, newAttributeModels, entityModels, dialog, it)


                    // Each phase is a separate named command with global undo, so creating tables
                    // and adding attributes can be undone separately.
                    if (entityModels.isNotEmpty()) {
                        WriteCommandAction
                                .writeCommandAction(project)
                                .withName(EntityResourceBundle.message("create.entity.models"))
                                .withGlobalUndo()
                                .run<Throwable> {
                                    val createdEntities = createEntities(entityModels, project, dialog, it)

                                    // Only files that own classes contribute, and navigation goes
                                    // to the first class of the first such file.
                                    val classes = createdEntities.filterIsInstance<PsiClassOwner>().flatMap { it.classes.toList() }

                                    classes.firstOrNull()?.let { firstClass ->
                                        PsiNavigateUtil.navigate(firstClass)
                                    }

                                    classes.forEach {
                                        it.shortenReferences()
                                    }
                                }
                    }

                    if (existEntityModels.isNotEmpty()) {
                        WriteCommandAction
                                .writeCommandAction(project)
                                .withName(EntityResourceBundle.message("create.entity.attributes"))
                                .withGlobalUndo()
                                .run<Throwable> {
                                    saveAttributes(existEntityModels, it)
                                }

                        // When new tables were created, navigation has already moved to the first
                        // new class. This fallback runs only when no table was created.
                        if (entityModels.isEmpty()) {
                            existEntityModels.firstOrNull { model -> model.newAttrs.isNotEmpty() }
                                    ?.let {
                                        val psiElement = it.entity?.psiElement
                                        if (psiElement != null) {
                                            PsiNavigateUtil.navigate(psiElement)
                                        }
                                    }
                        }
                    }
                }
            }

            // The files created above are not returned, so callers always get an empty array from
            // this method.
            return arrayOf()
        }
        return arrayOf()
    }

    private fun createExternalDatatypeObjects(
            project: Project,
            newAttributeModels: List<EntityAttributeModel>,
            entityModels: List<JdbcTableModel>,
            dialog: AbstractBulkReverseEngineeringDialog,
            progressIndicator: ProgressIndicator
    ) {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)

        WriteCommandAction
                .writeCommandAction(project)
                .withName("Create Datatype Objects")
                .withGlobalUndo()
                .run<Throwable> {
                    newAttributeModels.forEach { attribute ->
                        val attrType = attribute.type
                        // Non-null only when the attribute's type is itself a table model, which
                        // is the case the association branch needs.
                        val entityModel = attrType as? JdbcTableModel
                        val attrMappingType = attribute.mappingType
                        // An enum class is generated only for ENUM-mapped attributes whose type is
                        // an EnumType and whose fully qualified name resolves to no class in the
                        // project and its libraries.
                        if (attrMappingType == EntityAttribute.MappingType.ENUM) {
                            if (attrType is EnumType) {
                                val foundEnumClass = javaPsiFacade.findClass(
                                        attrType.fqn,
                                        GlobalSearchScope.allScope(project)
                                )
                                if (foundEnumClass == null) {
                                    JpaReverseEngineeringHelper.getInstance(project)
                                            .createEnumClass(dialog.entityDirectory, attrType, dialog.generationLanguage)
                                }
                            }
                        }

                        val table = entityModel?.table
                        if (attrMappingType == EntityAttribute.MappingType.ASSOCIATION) {
                            if (entityModel != null) {
                                // Associations whose target model has a null or blank table name
                                // are skipped.
                                if (table == null || table.isBlank())
                                    return@forEach
                                // Targets already among the dialog's new tables are skipped,
                                // because createEntities builds those later. For example, if the
                                // dialog creates table A, an association to A produces nothing
                                // here, while an association to an unlisted table B creates B's
                                // class at once.
                                val tableExists = entityModels.any { DbIdentifierHelper.compareIdentifier(it.table, table) }
                                if (tableExists) {
                                    return@forEach
                                }
                                createEntities(listOf(entityModel), project, dialog, progressIndicator)
                            }
                        }
                    }
                }
    }

    private fun saveAttributes(
            existEntityModels: List<ExistEntityModel>,
            progressIndicator: ProgressIndicator
    ) {
        for (existEntityModel in existEntityModels) {
            // Only JDBC attribute models are written, and existing classes with none of them are
            // passed over.
            val newAttrs = existEntityModel.newAttrs.filterIsInstance<JdbcAttributeModel>()
            if (newAttrs.isEmpty()) {
                continue
            }
            val existEntityPsi = existEntityModel.entity
            progressIndicator.text = EntityResourceBundle.message("save.entity.indicator", existEntityPsi.className)

            val entityClass = existEntityPsi.psiClass
            // When no writer is available for the class, its new attributes are silently not
            // written.
            val codeGenerator = JdbcTableWriter.getInstance(entityClass)
            codeGenerator?.let {
                for (attribute in newAttrs) {
                    it.createAttribute(attribute, existEntityPsi, 0)
                }
            }
        }
    }

    private fun createEntities(
            entityModels: List<JdbcTableModel>,
            project: Project,
            dialog: AbstractBulkReverseEngineeringDialog,
            progressIndicator: ProgressIndicator
    ): List<PsiFile> {
        // The language is force-unwrapped, so a dialog without a generation language throws here.
        val language = dialog.generationLanguage.language
        val entityDirectory = dialog.entityDirectory

        val files = mutableListOf<PsiFile>()
        val creator = JdbcTableCreator.getInstance(project, language!!)

        // If either the creator or the writer is unavailable, no file is created and the returned
        // list is empty.
        creator?.let { jpaCreator ->
            val writer = JdbcTableWriter.getInstance(project, language)
            if (writer != null) {
                write(project) {
                    entityModels.forEach { model ->
                        progressIndicator.text = EntityResourceBundle.message("create.entity.indicator", model.className)

                        // Models for which the creator returns no file are left out of the result,
                        // and no attributes are written for them.
                        val file = jpaCreator.create(model, entityDirectory)
                        if (file != null) {
                            files += file

                            // add the table's attributes to the created class
                            file.firstClass?.let { pc ->
                                JdbcTablePsi.getInstance(pc)?.let { psiModel ->
                                    model.attributes.forEach { attr ->
                                        writer.createAttribute(attr, psiModel, 0)
                                    }
                                }
                            }
                        }
                    }
                }
            }


        }

        return files
    }

    /**
     * The action shows only in projects that HProjectUtils recognises as Spring Data Relational,
     * for the given module.
     */
    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return HProjectUtils.isSpringDataRelationalProject(project, module)
    }

    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        val node = event.getData(StructureKeys.STRUCTURE_NODE)
        // The action is hidden on JPA persistence-unit and entity nodes. It is shown on JDBC
        // persistence and table sections even when the base check would hide it.
        return node !is PersistenceUnitSection
                && node !is JpaEntitySection
                && (super.isNonIdeaViewVisibleAction(event) || node is JdbcPersistenceSection || node is JdbcTableSection)
    }
}
