/*
 * Provides a type-entry field for a new Mongo document attribute, paired with an add button that
 * creates a new document class and selects it. The companion's create builds the editor field over
 * a type code document, fills its history and pushes each edit, converted to a Datatype, into a
 * GraphProperty. The button's listener resolves the entity through a smart pointer and runs the
 * creation dialog. It then asks a MongoDocumentCreator for the chosen language to write the class
 * and puts that class's qualified name into the field.
 */
package com.telsaria.ampsbb.palette.mongo

import com.telsaria.ampjpb.HCodeFragmentFactory
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampsbb.model.mongo.MongoDocumentPsi
import com.telsaria.ampsbb.mongo.MongoDocumentCreationDialog
import com.telsaria.ampsbb.mongo.MongoDocumentCreator
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.DefaultComboBoxModel

/**
 * The button is wired to CreateMongoDocumentListener, which writes its result back into the same
 * field instance this component wraps.
 */
class MongoEditorTypeFieldWithCreateBtn(attributeType: NewAttributeType,
                                        entityPointer: SmartPsiElementPointer<PsiClass>,
                                        field: MongoEditorTypeField) :
        ComponentWithBrowseButton<MongoEditorTypeField>(field, CreateMongoDocumentListener(entityPointer, field)) {

    private class CreateMongoDocumentListener(
            val entityPointer: SmartPsiElementPointer<PsiClass>,
            val field: MongoEditorTypeField
    ) : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            // Resolves the entity class and the directory of its file under a read lock; if the
            // class is gone or its file has no directory, the whole action stops here.
            val pair = ReadAction.compute<Pair<PsiClass, PsiDirectory>?, RuntimeException> {
                entityPointer.element?.let {
                    val containingFile = it.containingFile
                    val entityBasePackage = containingFile?.containingDirectory ?: return@compute null
                    return@compute Pair(it, entityBasePackage)
                }
                return@compute null
            } ?: return
            val (entityPsiClass, entityBasePackage) = pair
            val project = entityPsiClass.project
            val dialog = MongoDocumentCreationDialog(project, entityBasePackage)
            // A null result means the dialog was cancelled, so nothing is created.
            val entityDomainModel = dialog.showAndGetResult() ?: return
            val generationLanguage = dialog.generationLanguage
            // With no creator for the chosen language, the click does nothing.
            val documentCreator = MongoDocumentCreator.getInstance(project, generationLanguage.language) ?: return

            // The created file's first class gives the name to select; a failed creation or a file
            // without a class ends the action.
            val createdEntityName = ReadAction.compute<String?, RuntimeException> {
                val documentDestinationDir = dialog.selectedDirectory
                val createdDocument = documentCreator.create(entityDomainModel, documentDestinationDir, generationLanguage)
                createdDocument ?: return@compute null
                return@compute createdDocument.firstClass?.qualifiedName
            } ?: return
            // The name is always selected, but it is added to the list only when the model is a
            // DefaultComboBoxModel.
            field.selectedItem = createdEntityName
            (field.model as? DefaultComboBoxModel<String>)?.addElement(createdEntityName)
        }

    }

    init {
        // Only reference-like attributes can create a new document from the field
        val availableTypes = arrayOf(NewAttributeType.EMBEDDED, NewAttributeType.DB_REF, NewAttributeType.DOCUMENT_REFERENCE)
        setButtonVisible(attributeType in availableTypes)
        buttonIcon = AllIcons.General.Add
    }

    companion object {

        fun create(
                project: Project,
                documentPsi: MongoDocumentPsi,
                graphProperty: GraphProperty<Datatype?>,
                attributeType: NewAttributeType
        ): MongoEditorTypeFieldWithCreateBtn {
            val javaFragmentFactory = HCodeFragmentFactory.getInstance(project)
            val visibilityChecker = MongoEditorTypeField.TypeVisibilityChecker(attributeType)
            val typeCodeDocument = javaFragmentFactory.createTypeCodeDocument(
                    documentPsi.psiClass,
                    visibilityChecker
            )

            val editorTypeField = MongoEditorTypeField(
                    typeCodeDocument,
                    project,
                    JavaFileType.INSTANCE
            )
            // History entries for this attribute kind are read under a read lock before the field
            // is handed out.
            val historyTypes = ReadAction.compute<Array<String?>, RuntimeException> { -> editorTypeField.getHistoryTypes(attributeType) }
            editorTypeField.setHistory(historyTypes)
            // On every edit the typed text is turned into a Datatype for the property; when the
            // factory yields no type, the property is set to null so the previous value is not
            // kept.
            editorTypeField.addDocumentListener(object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    javaFragmentFactory.getMigrationType(typeCodeDocument)?.let {
                        val datatype = convertPsiTypeToDatatype(it, attributeType.mappingType)
                        graphProperty.set(datatype)
                        return
                    }
                    graphProperty.set(null)
                }
            })
            // A smart pointer is kept instead of the class itself, because the button may be
            // clicked after the PSI has changed.
            val entityPointer = SmartPointerManager.getInstance(project)
                    .createSmartPsiElementPointer(documentPsi.psiClass)
            return MongoEditorTypeFieldWithCreateBtn(
                    attributeType,
                    entityPointer,
                    editorTypeField
            )
        }

        /**
         * DATATYPE mappings wrap the canonical text, e.g. java.lang.String gives the basic
         * datatype of that name. Otherwise the type must be a class type that resolves, the
         * mapping must be EMBEDDED or ASSOCIATION, and the class must be a Mongo document; e.g.
         * ASSOCIATION with a non-document class returns null.
         */
        fun convertPsiTypeToDatatype(migrationType: PsiType, mappingType: EntityAttribute.MappingType): Datatype? {
            if (mappingType == EntityAttribute.MappingType.DATATYPE) return Datatypes.BasicDatatype.getInstanceWrapIfNull(migrationType.canonicalText) as Datatype
            if (migrationType !is PsiClassType) return null
            val resolvedClass = migrationType.resolve() ?: return null
            if (mappingType !in setOf(EntityAttribute.MappingType.EMBEDDED, EntityAttribute.MappingType.ASSOCIATION)) return null
            if (!PojoBeanUtils.isMongoDocument(resolvedClass)) return null
            return MongoDocumentPsi.getInstance(resolvedClass) as Datatype?
        }
    }
}
