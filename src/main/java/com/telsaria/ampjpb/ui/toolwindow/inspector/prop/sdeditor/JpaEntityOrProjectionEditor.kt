/*
 * Provides an inspector cell editor for the entity or projection type returned by a repository
 * method. It shows a read-only field whose button navigates to the resolved return-type class.
 * Extensions on the field create a new projection (Spring Data projects only) or open a dialog to
 * type another type. Both extensions end in migrateEntityType, which rewrites the method's return
 * type with a change-signature refactoring and then cancels cell editing. The repository method is
 * re-read from the current property item on each use, so the actions do nothing when there is no
 * item or model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.TextFieldEditor
import com.telsaria.ampjpb.HCodeFragmentFactory
import com.telsaria.ampjpb.action.creation.projection.ProjectionCreateDialog
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.wrapGenericTypes
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessor
import com.intellij.refactoring.changeSignature.ParameterInfoImpl
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.Icon
import javax.swing.JComponent

class JpaEntityOrProjectionEditor(project: Project) : TextFieldEditor<TextFieldWithBrowseButton>(project) {

    override fun createEditorComponent(): TextFieldWithBrowseButton {
        return EntityOrProjectionField()
    }

    /**
     * Recomputed on every access from myPropertyItem, so it is null when there is no property item
     * or its model is null.
     */
    private val repositoryMethod: RepositoryMethodPsi?
        get() {
            val inspectorModelItem = myPropertyItem as InspectorModelItem?
            return inspectorModelItem?.model as RepositoryMethodPsi?
        }

    /**
     * Builds the return type text from the method's async type, wrap type and the new fully
     * qualified name, and parses it in the method's context. ChangeSignatureProcessor then runs
     * with the method's current name and parameters, so only the return type changes.
     */
    private fun migrateEntityType(repoPsiMethod: PsiMethod, fqn: String) {
        // keep the method's async and wrapper types around the new entity type
        val methodPsi = RepositoryMethodPsi.getInstance(repoPsiMethod)
        val newType = PsiElementFactory.getInstance(project).createTypeFromText(
            wrapGenericTypes(methodPsi.asyncType?.fqn, methodPsi.wrapType?.fqn, fqn), repoPsiMethod)
        ChangeSignatureProcessor(project, repoPsiMethod, false,
            null, repoPsiMethod.name, newType, ParameterInfoImpl.fromMethod(repoPsiMethod))
            .run()
        // Ends the cell edit once the refactoring has rewritten the method.
        cancelCellEditing()
    }

    inner class EntityOrProjectionField : TextFieldWithBrowseButton(null, this@JpaEntityOrProjectionEditor.project) {
        init {
            // The browse button navigates to the current type instead of opening a chooser.
            this.addActionListener {
                goToType()
            }
            val textField = this.childComponent as ExtendableTextField
            // The field is not editable, so type changes go only through the extension actions
            // below.
            textField.isEditable = false
            // The create-projection extension is added only for Spring Data projects; the
            // type-migration extension is always added.
            if (HProjectUtils.isSpringDataProject(project))
                textField.addExtension(ExtensionAction.createExtension(CreateProjectionAction()))
            textField.addExtension(ExtensionAction.createExtension(ChangeTypeAction()))
        }


        override fun getDefaultIcon(): Icon {
            return AllIcons.General.ArrowRight
        }

        override fun getHoveredIcon(): Icon {
            return AllIcons.General.ArrowRight
        }

        override fun getIconTooltip(): String {
                return "Go To"
            }

        inner class CreateProjectionAction : ExtensionAction(
            AllIcons.General.Add, AllIcons.General.Add, "Create Projection..."
        ) {
            override fun getAction(): Runnable {
                return Runnable {
                    val repositoryMethod = repositoryMethod ?: return@Runnable
                    val repoPsiMethod = repositoryMethod.psiMethod
                    val targetDir = repoPsiMethod.containingFile.containingDirectory
                    val dialog = ProjectionCreateDialog(project, targetDir)
                    // The projection dialog is seeded from the repository's domain class; if
                    // RepositorySearch finds none, the dialog is never shown.
                    val repositoryClass = repoPsiMethod.containingClass!!
                    val domainClass = RepositorySearch.getInstance(project).getDomainClass(repositoryClass) ?: return@Runnable
                    dialog.selectPojoBean(PojoBeanFactory.getBean(domainClass), false)
                    val result = dialog.showAndGetResult()
                    if (result != null) {
                        // The last class in the dialog result becomes the new type; a null or
                        // empty result leaves the method unchanged.
                        val projectionClass = result.lastOrNull()
                        if (projectionClass != null) {
                            migrateEntityType(repoPsiMethod, projectionClass.qualifiedName!!)
                        }
                    }
                }
            }
        }

        inner class ChangeTypeAction : ExtensionAction(AllIcons.Actions.Edit, AllIcons.Actions.Edit, "Type Migration...") {
            override fun getAction(): Runnable {
                return Runnable {
                    val repositoryMethod = repositoryMethod ?: return@Runnable
                    // The migration dialog opens only when the method has a known return type.
                    val type = repositoryMethod.returnType ?: return@Runnable
                    MigrateTypeDialog(type, repositoryMethod.psiMethod).show()
                }
            }
        }

        private fun goToType() {
            val repositoryMethod = this@JpaEntityOrProjectionEditor.repositoryMethod ?: return
            // The return type is read inside the deferred call, and navigation happens only for
            // class types that resolve to a declaration.
            ApplicationManager.getApplication().invokeLater {
                val returnType = repositoryMethod.returnType ?: return@invokeLater
                if (returnType is PsiClassType) {
                    returnType.resolve()?.navigate(true)
                }
            }
        }

    }

    /**
     * Dialog in which the user edits the new type in a Java type fragment, prefilled with the
     * current type's canonical text. On commit, the parsed type's canonical text is passed to
     * migrateEntityType.
     */
    inner class MigrateTypeDialog(val type: PsiType, private val repoPsiMethod: PsiMethod) : HDialogWrapper(project) {

        private lateinit var typeField: EditorTextField

        init {
            title = "Entity/Projection Type Migration"
            init()
        }

        override fun createCenterPanel(): JComponent {
            val directory = repoPsiMethod.containingFile.containingDirectory
            // The fragment is created in the repository file's directory, and its visibility
            // checker lets only class declarations be visible in it.
            val document = HCodeFragmentFactory.getInstance(project).createTypeCodeDocument(directory, null) { declaration, _ ->
                if (declaration is PsiClass) {
                    JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
                } else {
                    JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
                }
            }
            typeField = EditorTextField(document, project, JavaFileType.INSTANCE)
            typeField.text = type.canonicalText
            return BorderLayoutPanel().also { panel ->
                panel.addToTop(JBLabel("Migrate entity/projection type of repository method ${repoPsiMethod.name} \"${type.presentableText}\" to"))
                panel.addToCenter(typeField)
            }
        }

        /**
         * Blank text gets the required-field message; non-blank text that the factory cannot turn
         * into a migration type is reported as invalid.
         */
        override fun doValidate(): ValidationInfo? {
            val typeText = typeField.text
            if (typeText.isBlank()) {
                return ValidationInfo(MainResourceBundle.message("field.required", "Type"), typeField)
            }
            if (entityType == null) {
                return ValidationInfo("Entity/Projection type is invalid!", typeField)
            }
            return null
        }

        /**
         * Parsed again from the editor document on each access, so validation and commit both see
         * the current text.
         */
        private val entityType: PsiType?
            get() {
                val factory = HCodeFragmentFactory.getInstance(project)
                return factory.getMigrationType(typeField.document)
            }


        override fun commit() {
            // Relies on doValidate having rejected any text that yields no type.
            val migrationType = entityType!!
            this@JpaEntityOrProjectionEditor.migrateEntityType(repoPsiMethod, migrationType.canonicalText)
        }
    }
}
