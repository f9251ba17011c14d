/*
 * Renders each table header cell as a label with the column text and an up or down arrow for that
 * column's current sort order. One label instance is reconfigured and returned for every header
 * cell.
 */
package com.telsaria.ampsbb.sql.editor

import com.intellij.icons.AllIcons
import com.intellij.ui.components.JBLabel
import java.awt.Dimension
import javax.swing.Icon
import javax.swing.JTable
import javax.swing.RowSorter
import javax.swing.SortOrder
import javax.swing.table.TableCellRenderer

internal class TableHeaderRender : JBLabel("[column]", CENTER), TableCellRenderer {
    init {
        horizontalTextPosition = LEFT
    }

    override fun getTableCellRendererComponent(
        table: JTable?,
        value: Any?,
        isSelected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ): TableHeaderRender {
        text = value.toString()
        table?.let {
            val sorter: RowSorter<*>? = it.rowSorter
            // Sort keys hold model indexes, so the view column is converted first and the arrow
            // stays correct after columns are reordered.
            val modelColumn = it.convertColumnIndexToModel(column)
            // UNSORTED, or no key for this column, gives null, which clears an icon left from a
            // previous cell.
            val icon: Icon? = sorter?.sortKeys?.find { spec -> spec.column == modelColumn }?.let { spec ->
                when (spec.sortOrder) {
                    SortOrder.ASCENDING -> AllIcons.General.ArrowUp
                    SortOrder.DESCENDING -> AllIcons.General.ArrowDown
                    else -> null
                }
            }
            setIcon(icon)
            iconTextGap = 5

        }
        val metrics = getFontMetrics(font)
        // Text 60 px wide with a 16 px font height gives a preferred size of 84 by 22.
        val width = metrics.stringWidth(text) + 24
        val height = metrics.height + 6
        preferredSize = Dimension(width, height)
        return this
    }
}
