/*
 * Builds the dialog variant for update named queries, which reports the Update method prefix. Its
 * advanced panel puts the base dialog's panel on the left and an editable three-column table on
 * the right. The columns are entity attribute, column expression and parameter value. On commit,
 * the table's rows are copied into the repository method's updateValues.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampjpb.ui.HEntityAttributeCellEditor
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampjpb.ui.toolwindow.palette.UpdateValueTable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import javax.swing.DefaultCellEditor
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel

class UpdateNamedQueryDialog(
    project: Project,
    domainEntityFqn: String
) : NamedQueryDialog(project, domainEntityFqn) {
    /**
     * This is a single table instance, so the rows edited in createAdvancedPanel are the ones
     * commitRepositoryMethod reads.
     */
    private val updateValueTable = UpdateValueTable()

    override val methodPrefix: RepositoryMethodModel.MethodPrefix
        get() {
            return RepositoryMethodModel.MethodPrefix.Update
        }

    override fun createAdvancedPanel(): JPanel {
        updateValueTable.selectionMode = ListSelectionModel.SINGLE_SELECTION
        val colEntityAttribute = updateValueTable.columnModel.getColumn(0)
        // The entity name is passed as a lambda, so the editor asks for it when needed rather than
        // holding a copy.
        colEntityAttribute.cellEditor = HEntityAttributeCellEditor(project, { domainEntityFqn })
        val colColumnExpression = updateValueTable.columnModel.getColumn(1)
        colColumnExpression.cellEditor = ComboBoxTableCellEditor()
        val colParameterValue = updateValueTable.columnModel.getColumn(2)
        val textFieldEditor = DefaultCellEditor(JBTextField())
        // A single click starts editing the value cell; the default for a text-field editor is two
        // clicks.
        textFieldEditor.clickCountToStart = 1
        colParameterValue.cellEditor = textFieldEditor
        updateValueTable.columnModel.getColumn(0).preferredWidth = 200
        // Only the last column, the parameter value, absorbs width changes, so the 200-pixel
        // attribute column keeps its width.
        updateValueTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        val panel = BorderLayoutPanel(5, 0)
        panel.addToLeft(super.createAdvancedPanel())
        panel.addToCenter(updateValueTable.createTableDecoratorPanel())
        return panel
    }

    override fun commitRepositoryMethod(repositoryMethod: RepositoryMethodModel) {
        // The table's current values replace whatever updateValues held before.
        repositoryMethod.updateValues = updateValueTable.values
    }
}
