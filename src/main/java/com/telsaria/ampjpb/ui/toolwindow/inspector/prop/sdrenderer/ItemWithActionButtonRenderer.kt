/*
 * Renders an ItemWithActionButton cell as one action button placed after the content. The renderer
 * is reused, so any button left from an earlier render is removed before the new one is added and
 * the panel is revalidated.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdrenderer.PropertyRenderer
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemWithActionButton
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.impl.ActionButton

class ItemWithActionButtonRenderer : PropertyRenderer() {

    override fun customizeCellRenderer(
        table: PTable,
        item: PTableItem<*>,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        // Other items get no button and no revalidation.
        if (item !is ItemWithActionButton) return

        addActionButton(item)

        revalidateAndRepaint()
    }

    private fun addActionButton(item: ItemWithActionButton) {
        // Drop the button left from a previous render before adding a new one
        contentPanel.components.find { it is ActionButton }
            ?.also { contentPanel.remove(it) }

        // The button gets a clone of the template presentation, whereas EntityListenerRenderer
        // passes the template itself.
        item.getButtonAction().let { action ->
            val actionButton = ActionButton(
                action,
                action.templatePresentation.clone(),
                "ActionField",
                ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE
            )
            contentPanel.add(actionButton, "After")
        }
    }
}
