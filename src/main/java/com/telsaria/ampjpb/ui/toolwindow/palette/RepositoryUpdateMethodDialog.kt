/*
 * A dialog for building an update query method on a repository, extending the delete-method dialog
 * with a table of attribute-value assignments. Both constructors mark the method as a query and
 * hide related-entity attributes. They also set the title before the advanced panel is built. One
 * table instance feeds the panel, validation and the commit. The rows the user edits are therefore
 * exactly what doValidate checks and what commitRepositoryMethod copies into the model, which gets
 * the Update prefix.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.HEntityAttributeCellEditor
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import java.awt.Dimension
import javax.swing.DefaultCellEditor
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel

class RepositoryUpdateMethodDialog : RepositoryDeleteMethodDialog {

    /**
     * Created with the dialog so it exists before createAdvancedPanel configures its columns.
     */
    private val updateValueTable: RepoUpdateValueTable = RepoUpdateValueTable()

    constructor(project: Project, repositoryClass: PsiClass) : super(project, repositoryClass) {
        isQueryMethod = true
        showAttributesRelatedEntities = false
        title = EntityResourceBundle.message("create.query.update.method")
    }

    constructor(project: Project, entityFqn: String) : super(project, entityFqn) {
        isQueryMethod = true
        showAttributesRelatedEntities = false
        title = EntityResourceBundle.message("create.query.update.method")
    }

    override fun createAdvancedPanel(): JPanel {
        updateValueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        updateValueTable.columnModel.getColumn(0).preferredWidth = 250
        // The bound property reference lets the editor read domainEntityFqn each time it runs,
        // rather than the value it had when the panel was created.
        updateValueTable.columnModel.getColumn(0).cellEditor =
            HEntityAttributeCellEditor(project, this::domainEntityFqn, showAttributesRelatedEntities)
        updateValueTable.columnModel.getColumn(1).cellEditor = ComboBoxTableCellEditor()
        // Editing of the value text starts on a single click instead of the default double click.
        updateValueTable.columnModel.getColumn(2).cellEditor = DefaultCellEditor(JBTextField()).also { it.clickCountToStart = 1 }
        updateValueTable.columnModel.getColumn(3).cellEditor =
            QueryNullabilityCellEditor(repositoryClassLanguage)
        updateValueTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        val panel = BorderLayoutPanel(5, 0)
        // The parent's advanced controls sit on the left and the value table fills the centre.
        panel.addToLeft(super.createAdvancedPanel())
        panel.addToCenter(updateValueTable.createTableDecoratorPanel())
        panel.minimumSize = Dimension(0, 300)
        return panel
    }

    override fun doValidate(): ValidationInfo? {
        // Checks run in a fixed order and the first failure is returned. The parent's rules come
        // first, then no rows, then blank attribute names, then unknown attributes. Last come
        // attributes that are neither root nodes nor embedded.
        super.doValidate()?.let { return it }
        val updateValues = updateValueTable.values
        if (updateValues.isEmpty()) {
            return ValidationInfo(EntityResourceBundle.message("update.values.is.empty"))
        }
        if (updateValues.any { it.attributeName.isBlank() }) {
            return ValidationInfo(EntityResourceBundle.message("update.values.attribute.is.empty"))
        }
        validateUnknownAttributes(updateValues)?.let { return it }
        if (!isRootNodesOrEmbedded(updateValues)) {
            return ValidationInfo(EntityResourceBundle.message("validation.update.only.basic"))
        }
        return null
    }

    override fun commitRepositoryMethod(repositoryMethod: RepositoryMethodModel) {
        super.commitRepositoryMethod(repositoryMethod)
        // Parent fields are committed first, and then the table rows are attached as the update
        // values.
        repositoryMethod.updateValues = updateValueTable.values
    }

    override fun getMethodPrefix(): RepositoryMethodModel.MethodPrefix {
        return RepositoryMethodModel.MethodPrefix.Update
    }

    /**
     * Declared inner so that new rows can read the dialog's repositoryClassLanguage.
     */
    inner class RepoUpdateValueTable(  ): UpdateValueTable() {

        override fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<RepositoryMethodModel.UpdateValue, *>> {
            // Appends an editable nullability column after the parent's columns, reading and
            // writing UpdateValue.nullability.
            return super.createColumnMetaInfo() + JpbAbstractTableModel.EditableColumnMetaInfo(
                EntityResourceBundle.message("nullability"),
                RepositoryMethodModel.UpdateValue::nullability,
                (RepositoryMethodModel.UpdateValue::nullability)::set,
                BasicRepositoryAttribute.Nullability::class.java,
            )
        }

        override fun newValue(rowIdx: Int): RepositoryMethodModel.UpdateValue {
            // Rows added for a Java repository start as NotSet, and rows for any other language
            // start as NotNull.
            return RepositoryMethodModel.UpdateValue(
                nullability = if (repositoryClassLanguage is JavaLanguage) {
                    BasicRepositoryAttribute.Nullability.NotSet
                } else {
                    BasicRepositoryAttribute.Nullability.NotNull
                }
            )
        }

    }


}
