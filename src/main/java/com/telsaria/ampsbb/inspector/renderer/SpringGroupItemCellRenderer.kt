/*
 * Draws a group row's value cell as the title of its create action, styled as a link unless the
 * row is both selected and focused.
 */
package com.telsaria.ampsbb.inspector.renderer

import com.telsaria.ampintellij.ui.ptable.DefaultRenderer
import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampsbb.inspector.items.SpringPTableGroupItem
import com.intellij.ui.SimpleTextAttributes

internal class SpringGroupItemCellRenderer : DefaultRenderer() {

    override fun appendValue(table: PTable, propertyItem: PTableItem<*>, selected: Boolean, hasFocus: Boolean) {
        // Any other item, or a group whose createAction is null, gets nothing appended, so the
        // value cell stays empty.
        if (propertyItem is SpringPTableGroupItem && propertyItem.createAction != null) {
            // A selected, focused row uses plain text in the renderer's current foreground instead
            // of link attributes.
            val simpleTextAttributes = if (selected && hasFocus) SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, foreground) else SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
            this.append(propertyItem.createAction!!.title, simpleTextAttributes)
            return
        }
    }
}
