/*
 * Renders the value column of a property-table row for deployment group items. It shows the action
 * title styled as a link, or, when there is no action, the description in gray italics. Both
 * switch to plain or italic text in the renderer's foreground color when the row is selected and
 * focused.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.renderer

import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.telsaria.ampintellij.ui.ptable.DefaultRenderer
import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.ui.SimpleTextAttributes

class DeploymentGroupItemRenderer : DefaultRenderer() {
    override fun appendValue(table: PTable, propertyItem: PTableItem<*>, selected: Boolean, hasFocus: Boolean) {
        // Rows of any other item type get no value text appended.
        if (propertyItem !is DeploymentGroupItem) {
            return
        }

        val action = propertyItem.action
        val description = propertyItem.description
        if (action != null) {
            val simpleTextAttributes: SimpleTextAttributes =
                if (selected && hasFocus) {
                    SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, foreground)
                }
                else SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES
            append(action.title, simpleTextAttributes)
        }
        else if (description != null) {
            val simpleTextAttributes: SimpleTextAttributes =
                if (selected && hasFocus) {
                    SimpleTextAttributes(SimpleTextAttributes.STYLE_ITALIC, foreground)
                }
                else SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES
            append(description, simpleTextAttributes)
        }
    }
}
