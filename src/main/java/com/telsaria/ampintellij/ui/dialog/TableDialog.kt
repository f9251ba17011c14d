/*
 * Shows an editable list of items in a table inside a dialog, with add and remove buttons on a
 * toolbar above it; subclasses supply the columns, the value for a new row and the validation. The
 * model wraps the given items, and the table and its decorated panel are built lazily on first use
 * through createCenterPanel. On OK, a cell still being edited is written to the model, validation
 * starts, and the dialog closes only when no errors are reported; resultItems then reads the
 * model's data.
 */
package com.telsaria.ampintellij.ui.dialog

import com.telsaria.ampintellij.ui.ValidationSupport
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField

abstract class TableDialog<T>(project: Project?, items: List<T>, title: String) : HDialogWrapper(project) {

    /**
     * Validation runs doValidation and shows its messages through setErrorText; it is tied to the
     * dialog's disposable.
     */
    private val validationSupport = ValidationSupport({ doValidation() }, ::setErrorText, disposable)

    protected val model = object : JpbAbstractTableModel<T>(items) {
        init {
            // Column definitions come from the subclass's createColumnMetaInfo.
            init()
        }

        override fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<T, *>> = this@TableDialog.createColumnMetaInfo()
    }

    protected val table by lazy {
        JBTable(model).apply {
            rowHeight = JBUI.scale(32)
        }
    }

    private val decoratedTable: JPanel by lazy {
        val decorator = ToolbarDecorator.createDecorator(table)
        decorator.setAddAction { button ->
            val selectedRow = table.selectedRow
            // Finishes any open edit before rows shift, so the edit lands on the row it started
            // on.
            table.cellEditor?.stopCellEditing()
            // With row 2 selected, the new row goes to index 3 and is selected; with nothing
            // selected, it is appended and the last row is selected.
            if (selectedRow >= 0) {
                model.addRow(selectedRow + 1, newValue()!!)
                TableUtil.selectRows(table, intArrayOf(selectedRow + 1))
            } else {
                model.addRow(newValue()!!)
                TableUtil.selectRows(table, intArrayOf(model.data.size - 1))
            }
        }
        decorator.setRemoveAction { button ->
            val selectedRow = table.selectedRow
            table.removeEditor()
            table.clearSelection()
            model.removeRow(selectedRow)
            // After removing row 4 of 5, the size is 4, so row 3 is selected; removing the last
            // remaining row leaves no selection.
            if (model.data.size > 0) {
                if (model.data.size > selectedRow) {
                    TableUtil.selectRows(table, intArrayOf(selectedRow))
                } else {
                    TableUtil.selectRows(table, intArrayOf(selectedRow - 1))
                }
            }
        }
        decorator.setToolbarPosition(ActionToolbarPosition.TOP)
        decorator.createPanel()
    }

    private val centerPanel by lazy {
        JPanel(BorderLayout()).apply {
            add(decoratedTable, BorderLayout.CENTER)
            preferredSize = Dimension(500, 180)
            // The minimum equals the preferred 500 by 180 size, so the table area never shrinks
            // below it.
            minimumSize = preferredSize
        }
    }

    protected abstract fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<T, *>>

    protected abstract fun newValue() : T

    override fun createCenterPanel() = centerPanel

    val resultItems: List<T>
        get() {
            return model.data
        }

    init {
        init()
        setTitle(title)
    }

    internal fun doValidation(): List<ValidationInfo> {
        val result = validateAll()
        if (result.isEmpty()) {
            // Once every check passes, validation stops until the next OK press restarts it.
            validationSupport.stopValidation()
        }
        return result
    }

    protected abstract fun validateAll(): List<ValidationInfo>

    override fun doOKAction() {
        // commit the text of a cell that is still being edited
        val selectedEditor = table.editorComponent as? JTextField
        if (selectedEditor != null) {
            // The text is stored as a String whatever the column's type.
            model.setValueAt(selectedEditor.text, table.selectedRow, table.selectedColumn)
        }
        validationSupport.startValidation()
        // Keeps the dialog open while any error remains.
        if (validationSupport.hasErrors()) {
            return
        }
        super.doOKAction()
    }
}
