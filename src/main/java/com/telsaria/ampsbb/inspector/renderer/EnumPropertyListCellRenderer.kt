/*
 * Renders enum choices in a list, showing a null entry as the grayed default value when one is
 * set.
 */
package com.telsaria.ampsbb.inspector.renderer

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes

import javax.swing.JList

/**
 * List cell renderer for enum property values
 */
class EnumPropertyListCellRenderer(
        val defaultValue: String?
) : ColoredListCellRenderer<String>() {

    override fun customizeCellRenderer(list: JList<out String>, value: String?, index: Int, selected: Boolean, hasFocus: Boolean) {
        // When both the value and the default are null, nothing is appended and the cell stays
        // blank.
        if (value == null && defaultValue != null) {
            this.append(this.defaultValue, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
        if (value == null) {
            return
        }
        this.append(value)
    }
}
