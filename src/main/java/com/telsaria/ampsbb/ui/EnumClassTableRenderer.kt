/*
 * Renders a table cell whose value wraps an enum, showing the enum's name and tooltip from the two
 * providers.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.intellij.ui.ColoredTableCellRenderer
import javax.swing.JTable

open class EnumClassTableRenderer(
    private val nameProvider: (Enum<*>) -> String,
    private val toolTipProvider: (Enum<*>) -> String
) :
    ColoredTableCellRenderer() {
    override fun customizeCellRenderer(
        table: JTable,
        value: Any?,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        if (value != null) {
            // Any non-null cell value is cast to SpringInspectorModelItem, and its value to Enum.
            // Other types throw ClassCastException.
            val value: Enum<*>? = (value as SpringInspectorModelItem<*, *>).value as Enum<*>?
            if (value != null) {
                append(nameProvider(value))
                toolTipText = toolTipProvider(value)
                return
            }
        }
        // Null cells, and items with a null value, render as empty text.
        append("")
    }
}
