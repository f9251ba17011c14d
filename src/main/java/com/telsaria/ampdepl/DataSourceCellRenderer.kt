/*
 * Renders each DataSource in a Swing list as the given icon, the source name, and then the module
 * name in gray.
 */
package com.telsaria.ampdepl

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.Icon
import javax.swing.JList

class DataSourceCellRenderer(val iconItem: Icon) : ColoredListCellRenderer<DataSource>() {
    override fun customizeCellRenderer(
        list: JList<out DataSource>, value: DataSource?,
        index: Int, selected: Boolean, hasFocus: Boolean
    ) {
        // A null value leaves the cell without icon or text.
        value?.let {
            icon = iconItem
            append(it.name)
            append(" ${it.module.name}", SimpleTextAttributes.GRAYED_ATTRIBUTES, 10, 4)
        }
    }
}
