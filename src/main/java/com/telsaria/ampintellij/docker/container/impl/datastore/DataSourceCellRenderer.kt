/*
 * Renders each DataSource in a Swing list as the given icon, its name, then its module's name
 * grayed and right-aligned.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSource
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon
import javax.swing.JList
import javax.swing.SwingConstants

class DataSourceCellRenderer(val iconItem: Icon): ColoredListCellRenderer<DataSource>() {

    override fun customizeCellRenderer(list: JList<out DataSource>, value: DataSource?, index: Int, selected: Boolean, hasFocus: Boolean) {
        // A null value leaves the cell without icon or text.
        value?.let {
            icon = iconItem
            append(value.name)
            append(" ${value.module.name}", SimpleTextAttributes.GRAYED_ATTRIBUTES, 10, SwingConstants.RIGHT)
        }
    }
}
