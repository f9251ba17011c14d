/*
 * Shows the simple class name of the cell's CustomTypeModel by cutting its qualified name after
 * the last dot.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableCellRenderer
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel

class CustomTypeRenderer : PTableCellRenderer() {

    override fun customizeCellRenderer(
        table: PTable,
        item: PTableItem<*>,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        (item.value as CustomTypeModel?)?.typeClass?.qualifiedName?.substringAfterLast(".")
            ?.let {
                // A null model, type class or qualified name leaves the cell empty. For example,
                // a.b.MoneyType shows as MoneyType.
                append(it)
            }
    }
}
