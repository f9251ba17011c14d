/*
 * Extension functions that move, insert and delete rows of a StudioTable by changing its model and
 * then setting the table's selection. Moves and removal act on the selected row, while insertion
 * goes just below the selection or at the end.
 */
package com.telsaria.ampjpb.util.swing

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.intellij.ui.TableUtil

fun <Model : JpbAbstractTableModel<Value>, Value> StudioTable<Model, Value>.moveItemUp() {
    val selected = selectedRowValue ?: return
    if (model.isFirst(selected)) {
        return
    }

    val index = model.indexOf(selected)
    model.removeRow(index)
    // Removing first makes the later indices shift, so index - 1 lands above the old neighbour:
    // row 3 becomes row 2.
    model.addRowAt(index - 1, selected)
    setRowSelectionInterval(index - 1, index - 1)
}

fun <Model : JpbAbstractTableModel<Value>, Value> StudioTable<Model, Value>.moveItemDown() {
    val selected = selectedRowValue ?: return
    if (model.isLast(selected)) {
        return
    }

    val index = model.indexOf(selected)
    model.removeRow(index)
    // After removal the old neighbour sits at index, so index + 1 lands below it: row 2 becomes
    // row 3.
    model.addRowAt(index + 1, selected)
    setRowSelectionInterval(index + 1, index + 1)
}

fun <Model : JpbAbstractTableModel<Value>, Value> StudioTable<Model, Value>.addItem(newItem: Value) {
    val selectedRow = selectedRow
    if (selectedRow >= 0) {
        model.addRow(selectedRow + 1, newItem!!)
        TableUtil.selectRows(this, intArrayOf(selectedRow + 1))
    } else {
        // With no row selected, selectedRow is -1, so the item is appended and data.size - 1
        // selects it.
        model.addRow(newItem!!)
        TableUtil.selectRows(this, intArrayOf(model.data.size - 1))
    }
}

fun <Model : JpbAbstractTableModel<Value>, Value> StudioTable<Model, Value>.removeItem() {
    val selectedRow = selectedRow
    removeEditor()
    clearSelection()
    model.removeRow(selectedRow)
}
