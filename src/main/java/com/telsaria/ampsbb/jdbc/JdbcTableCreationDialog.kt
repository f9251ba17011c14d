/*
 * Dialog that collects the class name, package, optional JDBC parent class and ID type for a new
 * Spring Data JDBC table, then builds a JdbcTableModel from them. The ID type combo box is linked
 * to the parent field: choosing a parent that already has an ID disables the combo and shows the
 * parent's ID type. The last ID type the user chose freely is stored in the project-local Spring
 * state and restored the next time the dialog opens. Only modules that pass the Spring Data
 * Relational check are offered as source roots.
 */
package com.telsaria.ampsbb.jdbc

import com.telsaria.ampintellij.ui.addItems
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcTableModel
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.NewAttributeType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.jdbc.JdbcTableCreator.IdType
import com.telsaria.ampsbb.settings.configurable.SpringProjectLocalState
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import net.miginfocom.layout.CC
import java.util.function.Predicate
import javax.swing.JComponent
import javax.swing.JList

class JdbcTableCreationDialog(project: Project, directory: PsiDirectory) : ClassAndPackageCreationDialog<JdbcTableModel>(project, directory, "New JDBC Table") {

    /**
     * This state holds the remembered ID type between dialog openings.
     */
    private val springState = SpringProjectLocalState.getInstance(project)

    private val parentField = TableParentField(directory)
    private val idTypeField = ComboBox<IdType?>().apply { renderer = IdTypeRenderer() }

    init {
        // Runs after the property initializers above, so the fields already exist when the base
        // dialog is set up.
        this.init()
    }

    override fun getPreferredFocusedComponent(): JComponent = classNameField

    override fun createResult(): JdbcTableModel {
        val idTypeSelected = idTypeField.getSelectedItemTyped<IdType?>()
        // The choice is saved only while the combo is enabled; an ID type copied from the parent
        // is not stored.
        if (idTypeField.isEnabled) {
            springState.newTableIdType = idTypeSelected
        }
        val entityDesignHelper = EntityDesignHelper.getInstance(project)
        return JdbcTableModel().also {
            it.setClassName(classNameField.text.trim())
            it.setPackageName(packageName)

            // we should use id only if parent jdbc table absent
            it.idAttribute = if (idTypeField.isEnabled && idTypeSelected?.datatype != null)
                JdbcAttributeModel(NewAttributeType.ID, idTypeSelected.datatype)
            else null

            // The parent is set only when a class is selected in the parent field.
            it.parent = parentField.pojoPsiClass?.let { pojoClass ->
                JdbcTablePsi.getInstance(pojoClass)
            }
            // The table name is generated from the class name that was set just above.
            it.table = entityDesignHelper.generateTableName(it.className)
        }
    }

    override fun setupTopPanel() {
        idTypeField.addItem(null)
        idTypeField.addItems(IdType.entries)
        parentField.addItemListener { parentChanged() }
        val newDocumentIdType = springState.newTableIdType
        // Restores the previously saved ID type, which may be null.
        idTypeField.selectedItem = newDocumentIdType

        addComponent(EntityResourceBundle.title("class.name"), classNameField)
        addComponent(EntityResourceBundle.title("parent"), parentField, componentConstraints = CC())
        addComponent(EntityResourceBundle.title("id.type"), idTypeField)
        addLanguageSelectIfNeeded()
    }

    /**
     * When the parent has no ID, the combo is re-enabled and keeps whatever is selected at that
     * moment.
     */
    private fun parentChanged() {
        val parentBean = parentField.pojoBean
        val parentIdAttribute = parentBean?.idAttributeOrNull
        val parentHaveId = parentIdAttribute != null
        idTypeField.isEnabled = !parentHaveId
        if (parentHaveId) {
            // A parent ID whose type is not a BasicDatatype leaves the combo with a null
            // selection.
            val selectedIdType = (parentIdAttribute?.type as? Datatypes.BasicDatatype)?.let(IdType::getByDatatype)
            idTypeField.selectedItem = selectedIdType
        }
    }

    /**
     * The key is based on this dialog's class name, so recently used packages are kept apart from
     * other dialogs.
     */
    override fun getPackageRecentKey(): String = "${this::class.simpleName}.RecentsKey"

    override fun getClassNameErrorMessage(): String = EntityResourceBundle.message("Validation.entityExists")

    inner class TableParentField(directory: PsiDirectory) : PojoBeanField(directory) {

        // The domain class search runs only once per field, on first use.
        private val tableParentClasses: List<PsiClass> by lazy {
            getProjectDomainClasses().toList()
        }

        override fun getFieldHelpTooltip(): String? = null

        override fun getPojoCandidateGroups(): Map<String, List<PsiClass>> {
            // All candidate parent classes go in a single group with an empty label.
            return mapOf("" to tableParentClasses)
        }

        // Only JDBC domain classes in the project's production scope are offered as parents.
        private fun getProjectDomainClasses(): Collection<PsiClass> {
            return DomainEntitySearch.getInstance(project)
                .getDomainClasses(
                    DomainEntityType.JDBC,
                    GlobalSearchScopesCore.projectProductionScope(project)
                )
        }
    }

    override fun hasExtraPaddingComponents(): Boolean = true

    class IdTypeRenderer : ColoredListCellRenderer<IdType?>() {

        override fun customizeCellRenderer(
            list: JList<out IdType?>,
            value: IdType?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (value == null) {
                append("<none>", SimpleTextAttributes.GRAY_ATTRIBUTES)
            } else {
                // Every non-null IdType shown here must have a non-null value, otherwise rendering
                // throws.
                append(value.value!!)
            }
        }
    }

    /**
     * Check if Spring Data JDBC is included to the module
     */
    override fun checkModuleForSourceRoot(): Predicate<Module> {
        return Predicate { HProjectUtils.isSpringDataRelationalProject(project, it) }
    }
}
