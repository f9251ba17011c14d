/*
 * Edits a table cell through the inherited combo box, refilling it on each edit with
 * BasicRepositoryAttribute.Nullability choices for the optional language and selecting the cell's
 * current value.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.intellij.lang.Language
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import java.awt.Component
import javax.swing.JComboBox
import javax.swing.JTable

class QueryNullabilityCellEditor(
        private val language: Language?
) : ComboBoxTableCellEditor() {

    override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
        val component = this.component
        (component as? JComboBox<*>)?.apply {
            val items = BasicRepositoryAttribute.Nullability.getItems(language)
            @Suppress("UNCHECKED_CAST")
            (component as JComboBox<Any?>).apply {
                model = CollectionComboBoxModel(items)
                selectedItem = value
            }
        }
        return component
    }
}
