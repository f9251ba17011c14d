/*
 * Dialog that collects the settings for a new MongoDB document class and returns them as a
 * MongoDocumentModel. The user picks a class name, an optional parent class taken from
 * superclasses of the project's existing MongoDB documents, and an ID type, plus a composite ID
 * class when the type is CUSTOM. Picking a parent that already has an ID attribute disables the ID
 * controls and copies the parent's ID type into them. The last non-custom ID type chosen is stored
 * in the project-local Spring state and preselected the next time. Validation rejects a CUSTOM ID
 * type unless the composite class resolves to a class.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.settings.configurable.SpringProjectLocalState
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import net.miginfocom.layout.CC
import java.util.function.Predicate
import javax.swing.JComponent
import javax.swing.JList

class MongoDocumentCreationDialog(project: Project, directory: PsiDirectory) :
    ClassAndPackageCreationDialog<MongoDocumentModel>(project, directory, EntityResourceBundle.message("new.mongodb.document")) {

    /**
     * Project-local state that keeps the preferred ID type between dialog openings.
     */
    private val springState = SpringProjectLocalState.getInstance(project)
    private val parentField = DocumentParentField(directory)
    private val idTypeField = ComboBox<MongoDocumentCreator.IdType>()
    /**
     * Only shown while the ID type is CUSTOM; its resolved class becomes the composite ID type.
     */
    private val customClassField: PojoBeanField = CompositeIdClassField(directory)

    init {
        idTypeField.renderer = IdTypeRenderer()
        // The base init() runs after the renderer is set, so the combo box is configured before
        // the dialog builds its content.
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent = classNameField

    override fun createResult(): MongoDocumentModel {
        val idTypeSelected = idTypeField.getSelectedItemTyped()
        // The choice is remembered only when the user could change it and it is not CUSTOM,
        // because a custom type also depends on a class that is not stored.
        if (idTypeField.isEnabled && idTypeSelected !== MongoDocumentCreator.IdType.CUSTOM) {
            springState.newDocumentIdType = idTypeSelected
        }

        return MongoDocumentModel().apply {
            className = classNameField.text.trim()
            packageName = this@MongoDocumentCreationDialog.packageName
            // A disabled field means the parent already defines the ID, so the model gets null
            // even though parentChanged filled in the parent's type.
            idType = if (idTypeField.isEnabled) idTypeSelected else null
            parentFqn = parentField.pojoPsiClass?.qualifiedName
            compositeIdFqn = customClassField.pojoPsiClass?.qualifiedName
        }
    }

    override fun hasExtraPaddingComponents() = true

    override fun setupTopPanel() {
        val types = mutableListOf<MongoDocumentCreator.IdType?>(null).apply {
            addAll(MongoDocumentCreator.IdType.values())
        }
        types.forEach { idTypeField.addItem(it) }

        parentField.addItemListener { parentChanged() }
        idTypeField.addItemListener { idTypeChanged() }

        // The listeners are already attached at this point, so preselecting the stored type can
        // update the custom field's visibility.
        idTypeField.selectedItem = springState.newDocumentIdType
        addComponent(EntityResourceBundle.title("class.name"), classNameField)
        addComponent(EntityResourceBundle.title("parent"), parentField, componentConstraints = CC())
        addComponent(EntityResourceBundle.title("id.type"), idTypeField)
        addComponent(EntityResourceBundle.title("custom.class"), customClassField, CUSTOM_FIELD_ID, CC())

        addLanguageSelectIfNeeded()
        // Called once directly so that visibility is right even when the preselection triggered no
        // item event.
        idTypeChanged()
    }

    private fun idTypeChanged() {
        setVisible(CUSTOM_FIELD_ID, idTypeField.item == MongoDocumentCreator.IdType.CUSTOM)
    }

    private fun parentChanged() {
        // A parent with an ID attribute forces the child to use the same ID, so the ID controls
        // are locked; a parent without one re-enables them but keeps the current selection.
        val parentIdAttribute = parentField.pojoBean?.idAttributeOrNull
        val isParentHaveId = parentIdAttribute != null
        idTypeField.isEnabled = !isParentHaveId
        customClassField.isEnabled = !isParentHaveId

        if (isParentHaveId) {
            val parentIdType = parentIdAttribute?.type
            // The parent has an ID attribute of unknown type, so the selection is cleared instead
            // of guessed.
            if (parentIdType == null) {
                idTypeField.selectedItem = null
                return
            }
            // Only basic datatypes can map to a predefined IdType; for any other type, or a basic
            // one with no match, CUSTOM is chosen and the parent's ID class is copied into the
            // composite field.
            val foundIdType = (parentIdType as? Datatypes.BasicDatatype)?.let { MongoDocumentCreator.IdType.getByDatatype(it) }
            if (foundIdType != null) {
                idTypeField.selectedItem = foundIdType
            } else {
                idTypeField.selectedItem = MongoDocumentCreator.IdType.CUSTOM
                customClassField.setPojoBean(parentIdType.fqn)
            }
        }
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // This check runs only when the user controls the ID type; when it fails, only this error
        // is returned and the base validation is skipped.
        if (idTypeField.isEnabled && idTypeField.item === MongoDocumentCreator.IdType.CUSTOM) {
            val compositeClassText = customClassField.text
            if (customClassField.pojoPsiClass == null) {
                return listOf(ValidationInfo(
                    EntityResourceBundle.message("invalid.or.empty.composite.id.class", compositeClassText),
                    customClassField.editorTextField
                ))
            }
        }
        return super.doValidateAll()
    }

    /**
     * Key under which the base dialog keeps recently used packages for this dialog.
     */
    override fun getPackageRecentKey(): String = "MongoDocumentCreationDialog.RecentsKey"
    override fun getClassNameErrorMessage(): String = EntityResourceBundle.message("Validation.entityExists")
    /**
     * Only modules recognised as Spring Data MongoDB projects qualify as destinations.
     */
    override fun checkModuleForSourceRoot(): Predicate<Module> = Predicate { HProjectUtils.isSpringDataMongoDbProject(project, it) }

    /**
     * Parent picker whose candidates are the distinct non-Object superclasses of the project's
     * MongoDB domain classes, computed lazily on first use.
     */
    inner class DocumentParentField(directory: PsiDirectory) : PojoBeanField(directory) {

        // Distinct superclasses of the project's MongoDB documents, excluding java.lang.Object
        private val documentParentClasses: List<PsiClass> by lazy {
            getProjectDomainClasses()
                .mapNotNull { it.superClass }
                .filter { "java.lang.Object" != it.qualifiedName }
                .distinct()
        }

        /**
         * All candidates go into one group with an empty title.
         */
        override fun getPojoCandidateGroups(): Map<String, List<PsiClass>> = mapOf("" to documentParentClasses)
        override fun getFieldHelpTooltip(): String? = null

        private fun getProjectDomainClasses() = DomainEntitySearch.getInstance(project)
            .getDomainClasses(DomainEntityType.MONGODB, GlobalSearchScopesCore.projectProductionScope(project))
    }

    class IdTypeRenderer : ColoredListCellRenderer<MongoDocumentCreator.IdType>() {
        override fun customizeCellRenderer(list: JList<out MongoDocumentCreator.IdType>,
                                           value: MongoDocumentCreator.IdType?,
                                           index: Int, selected: Boolean, hasFocus: Boolean) {
            if (value == null) {
                append("<none>", SimpleTextAttributes.GRAY_ATTRIBUTES)
                return
            }
            append(value.value)
            if (value == MongoDocumentCreator.IdType.STRING ||
                value == MongoDocumentCreator.IdType.OBJECT_ID ||
                value == MongoDocumentCreator.IdType.BIG_INTEGER) {
                append(" Autogenerated ID Type", SimpleTextAttributes.GRAY_ATTRIBUTES)
            } else if (value == MongoDocumentCreator.IdType.CUSTOM) {
                append(" (Composite or other ID type)", SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
        }
    }

    companion object {
        /**
         * Identifier that addComponent and setVisible use to show or hide the custom class row.
         */
        private const val CUSTOM_FIELD_ID = "CUSTOM"
    }
}
