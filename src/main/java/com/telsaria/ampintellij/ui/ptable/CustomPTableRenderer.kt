/*
 * Renders a cell with one panel, built at construction by CustomPTableEditor.createPanel from the
 * non-null buttons and the cell that createCell adds. On each render the superclass first sets
 * itself up for the cell. That same panel is then returned with the renderer's foreground and
 * background copied onto it.
 */
package com.telsaria.ampintellij.ui.ptable

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

import java.awt.Component

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable

class CustomPTableRenderer<T : JComponent>(buttons: Array<JComponent>, createCell: (Row) -> Cell<T>) : PropertyRenderer() {

    private val myPanel: JPanel

    init {
        myPanel = CustomPTableEditor.createPanel(buttons.filterNotNull().toTypedArray()) { createCell(this) }.first
    }

    override fun getTableCellRendererComponent(table: JTable, value: Any,
                                               isSelected: Boolean, hasFocus: Boolean,
                                               row: Int, col: Int): Component {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col)
        myPanel.foreground = getForeground()
        myPanel.background = getBackground()
        return myPanel
    }

    /**
     * The panel's content is fixed at construction, so nothing is customised per item.
     */
    override fun customizeCellRenderer(table: PTable, item: PTableItem<*>, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {}
}
