/*
 * Adds an optional icon to each row of a check box list by wrapping the list's cell renderer once,
 * at construction.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.intellij.ui.CheckBoxList
import java.awt.BorderLayout
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ListCellRenderer

/**
 * A check box list that shows an icon after each check box: the one [getIcon] gives for the row.
 */
abstract class IconCheckBoxList<T> : CheckBoxList<T>() {

    abstract fun getIcon(index: Int): Icon?

    init {
        // Kept before the swap, so the new renderer can still have the list's own renderer draw
        // the check box.
        val checkBoxRenderer = cellRenderer
        cellRenderer = ListCellRenderer<JCheckBox> { list, box, index, selected, focus ->
            val checkBox = checkBoxRenderer.getListCellRendererComponent(list, box, index, selected, focus)
            // A row without an icon gets the bare check box and no extra panel.
            val icon = getIcon(index) ?: return@ListCellRenderer checkBox
            // The panel takes the check box's background, so a selected row stays coloured behind
            // the icon. The label is not opaque for the same reason.
            JPanel(BorderLayout()).apply {
                background = checkBox.background
                add(checkBox, BorderLayout.WEST)
                add(JLabel(icon).apply { isOpaque = false }, BorderLayout.CENTER)
            }
        }
    }
}
