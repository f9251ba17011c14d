/*
 * Shows only the part of a String value after its last dot, so a.b.Foo reads Foo. A value without
 * a dot shows whole, and null or non-String values show empty.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableCellRenderer
import com.telsaria.ampintellij.ui.ptable.PTableItem

class StringFqnRenderer : PTableCellRenderer() {
    override fun customizeCellRenderer(
        table: PTable,
        item: PTableItem<*>,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        append((item.value as? String ?: "").substringAfterLast("."))
    }
}
