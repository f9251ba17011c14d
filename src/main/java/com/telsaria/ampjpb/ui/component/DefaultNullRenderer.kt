/*
 * List cell renderer that shows each value through toString. A null value is shown as the given
 * placeholder text in grey, for example an unset combo box choice.
 */
package com.telsaria.ampjpb.ui.component

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class DefaultNullRenderer<T>(private val nullText: String) : ColoredListCellRenderer<T>() {

    override fun customizeCellRenderer(list: JList<out T>, value: T?, index: Int, selected: Boolean, hasFocus: Boolean) {
        if (value != null) {
            this.append(value.toString())
        } else {
            this.append(nullText, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

}
