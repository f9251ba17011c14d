/*
 * Renders a boolean property cell as a checkbox at the start of the inherited content panel, and
 * each render call refreshes the checkbox's state and enabled flag from the item.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.ui.components.JBCheckBox

import java.awt.BorderLayout

class BooleanRenderer : PropertyRenderer() {

    val checkBox: JBCheckBox

    init {
        contentPanel.add(JBCheckBox().also { checkBox = it }, BorderLayout.LINE_START)
    }

    override fun customizeCellRenderer(table: PTable, item: PTableItem<*>, selected: Boolean, hasFocus: Boolean, row: Int, column: Int) {
        val propValue = item.value
        checkBox.apply {
            // A null or non-Boolean value shows as unchecked rather than failing.
            isSelected = (propValue as? Boolean) == true
            isEnabled = item.isEditable(1)
        }
    }

}
