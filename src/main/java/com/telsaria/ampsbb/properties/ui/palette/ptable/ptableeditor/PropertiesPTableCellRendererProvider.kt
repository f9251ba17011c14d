/*
 * Gives every property-table item the same two renderers, whatever the item is: a GroupRenderer
 * for name cells and a DefaultRenderer for value cells.
 */
package com.telsaria.ampsbb.properties.ui.palette.ptable.ptableeditor

import com.telsaria.ampintellij.ui.ptable.DefaultRenderer
import com.telsaria.ampintellij.ui.ptable.GroupRenderer
import com.telsaria.ampintellij.ui.ptable.PNameRenderer
import com.telsaria.ampintellij.ui.ptable.PTableCellRendererProvider
import com.telsaria.ampintellij.ui.ptable.PTableItem
import javax.swing.table.TableCellRenderer

class PropertiesPTableCellRendererProvider : PTableCellRendererProvider {

    /**
     * Each renderer is built lazily on its first request, then shared by all items and all later
     * calls.
     */
    private val nameRenderer by lazy { GroupRenderer() }
    private val defaultRenderer by lazy { DefaultRenderer() }

    override fun getNameCellRenderer(item: PTableItem<*>): PNameRenderer {
        return nameRenderer
    }

    override fun getValueCellRenderer(item: PTableItem<*>): TableCellRenderer {
        return defaultRenderer
    }

}
