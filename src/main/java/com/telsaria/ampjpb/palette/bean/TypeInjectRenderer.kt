/*
 * Renders each TypeInject entry in a Swing list by its title, leaving null cells empty.
 */
package com.telsaria.ampjpb.palette.bean

import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList

class TypeInjectRenderer : ColoredListCellRenderer<TypeInject>() {
    override fun customizeCellRenderer(list: JList<out TypeInject>, value: TypeInject?, index: Int, selected: Boolean, hasFocus: Boolean) {
        if (value == null) return
        append(value.title)
    }
}
