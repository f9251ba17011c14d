/*
 * Lays the given components out in one horizontal row, adding them in argument order.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import javax.swing.JComponent

class HorizontalPropertyPanel(vararg checkBoxes: JComponent) : HorizontalLayoutPanel(5) {
    init {
        checkBoxes.forEach {
            add(it)
        }
    }
}
