/*
 * Edits a table cell through one shared combo box whose choices come from the provider for the row
 * being edited. The table first calls getTableCellEditorComponent, which swaps in a new model and
 * selects the cell's current value. Closing or cancelling the popup then ends editing, and the
 * table reads the chosen item back through getCellEditorValue.
 */
package com.telsaria.ampjpb.ui.entity

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Iconable
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.PopupMenuListenerAdapter
import com.intellij.ui.SimpleListCellRenderer
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.JComboBox
import javax.swing.JTable
import javax.swing.event.PopupMenuEvent
import javax.swing.table.TableCellEditor

class ComboBoxEditor<T>(val provider: (row: Int) -> Set<T>) : AbstractCellEditor(), TableCellEditor {

    val combobox: JComboBox<T> = ComboBox<T>().apply {
        addPopupMenuListener(object : PopupMenuListenerAdapter() {
            override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
                stopCellEditing()
            }

            // Cancelling the popup still stops editing rather than cancelling it, so the item
            // selected at that moment is committed.
            override fun popupMenuCanceled(e: PopupMenuEvent) {
                stopCellEditing()
            }
        })

        renderer = SimpleListCellRenderer.create { label, value, _ ->
            label.icon = (value as? Iconable)?.getIcon(Iconable.ICON_FLAG_VISIBILITY)
            label.text = value?.toString() ?: ""
        }
    }

    override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
        // A new model on each call keeps choices from a previous row out of this one, and the
        // provider's set order becomes the list order.
        combobox.model = CollectionComboBoxModel(provider.invoke(row).toList())
        combobox.selectedItem = value
        return combobox
    }

    override fun getCellEditorValue(): Any = combobox.model.selectedItem
}
