/*
 * Paints the attribute cell of a DbColumnsTable row: either the column's own attribute name, or a
 * bound parent attribute's name with a grayed from-parent marker.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTable

internal class AttributeCellRenderer : ColoredTableCellRenderer() {
    override fun customizeCellRenderer(table: JTable, value: Any?, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        // Leaves the cell blank in any other table, or when the row has no column node.
        val selectedColumn = (table as? DbColumnsTable)?.getDbColumn(row) ?: return
        if (selectedColumn.suitableParentAttribute == null) {
            val attributeName = selectedColumn.attributeName ?: selectedColumn.attribute.name
            append(attributeName)
        } else {
            append(selectedColumn.suitableParentAttribute!!.name)
            append(" " + EntityResourceBundle.message("from.parent"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}
