/*
 * Edits a list of update assignments as a three-column table of attribute, value type and value,
 * with each row backed by a RepositoryMethodModel.UpdateValue. Rows are created by newValue
 * through addNewValue, which then opens the row's first cell for editing. The value cell is
 * read-only for rows whose type is Parameter.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.EditableTable
import com.intellij.ui.SimpleTextAttributes
import java.awt.event.ActionListener

open class UpdateValueTable : EditableTable<RepositoryMethodModel.UpdateValue>(true) {

    init {
        // While the table is empty, its placeholder shows a link whose click calls addNewValue, so
        // the first row can be added with the mouse as well as with the shortcut passed into the
        // message.
        emptyText.appendText(EntityResourceBundle.message("add.update.value.assignment", BaseRepositoryMethodDialog.addRowShortcutText),
                SimpleTextAttributes.LINK_ATTRIBUTES,
                ActionListener { addNewValue() })
    }

    /**
     * This column order fixes the indexes used elsewhere: 0 is the attribute and 2 is the value
     * checked in isCellEditable. Each entry pairs a getter and a setter on the row, so cell edits
     * write into the UpdateValue object.
     */
    override fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<RepositoryMethodModel.UpdateValue, *>> {
        return listOf(
            JpbAbstractTableModel.EditableColumnMetaInfo(EntityResourceBundle.message("attribute"),
                                                         {it.attributeName},
                                                         { attribute, value ->
                                                             attribute.attributeName = value
                                                         },
                                                         String::class.java),
            JpbAbstractTableModel.EditableColumnMetaInfo(EntityResourceBundle.message("value.type"),
                                                         {it.valueType},
                                                         { attribute, value ->
                                                             attribute.valueType = value
                                                         },
                                                         RepositoryMethodModel.ValueType::class.java),
            JpbAbstractTableModel.EditableColumnMetaInfo(EntityResourceBundle.message("value"),
                                                         {it.value},
                                                         {attribute, value ->
                                                             attribute.value = value
                                                         },
                                                         String::class.java)
        )
    }

    override fun addNewValue(): Int {
        val rowIdx = super.addNewValue()
        // Starting an edit on column 0 lets the user type the new row's attribute name at once,
        // and narrowing the column selection to 0 highlights that same cell.
        editCellAt(rowIdx, 0)
        this.setColumnSelectionInterval(0, 0)
        return rowIdx
    }

    override fun getCaption(): String {
        return EntityResourceBundle.message("update.values")
    }

    @Suppress("DuplicatedCode")
    override fun isCellEditable(row: Int, column: Int): Boolean {
        if (column == 2) { // value cell
            // getOrNull returns null for a row index past the end of values, and the decision then
            // falls through to the base class.
            val currUpdateValue = values.getOrNull(row)
            if (currUpdateValue != null && currUpdateValue.valueType == RepositoryMethodModel.ValueType.Parameter) {
                return false
            }
        }
        // Every other cell, and the value cell of non-Parameter rows, follows the base rule.
        return super.isCellEditable(row, column)
    }

    override fun newValue(rowIdx: Int) : RepositoryMethodModel.UpdateValue {
        // Each new row starts from a default UpdateValue, and the column setters fill in its
        // fields.
        return RepositoryMethodModel.UpdateValue()
    }
}
