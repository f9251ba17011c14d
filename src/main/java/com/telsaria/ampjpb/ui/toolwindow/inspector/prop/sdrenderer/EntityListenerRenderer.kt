/*
 * Adds two things to the base JPA object rendering of an entity-listener cell: the listener's
 * fully qualified class name in gray and a trailing action button. Each render drops the button
 * from the previous render and adds a fresh one for the item's action. The new button is enabled
 * only when the listener is in the current class, and the panel is then revalidated so the new
 * child is laid out.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdrenderer

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.EntityListenerAttributeItem
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.ui.SimpleTextAttributes

class EntityListenerRenderer: JpaObjectPropertyRenderer() {

    override fun customizeCellRenderer(
        table: PTable,
        item: PTableItem<*>,
        selected: Boolean,
        hasFocus: Boolean,
        row: Int,
        column: Int
    ) {
        // The base text is drawn for every item first, so the listener suffix below follows it.
        super.customizeCellRenderer(table, item, selected, hasFocus, row, column)

        if (item !is EntityListenerAttributeItem) return

        // The leading space keeps the class name apart from the superclass text.
        append(" ${item.classListenerFqn}", SimpleTextAttributes.GRAYED_ATTRIBUTES)

        addActionButton(item)

        revalidateAndRepaint()
    }

    private fun addActionButton(item: EntityListenerAttributeItem) {
        // Drop the button left from a previous render before adding a new one
        contentPanel.components.find { it is ActionButton }
            ?.also { contentPanel.remove(it) }

        val action = item.getButtonAction()
        val actionButton = ActionButton(
            action,
            action.templatePresentation,
            "ActionField",
            ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE
        )
        contentPanel.add(actionButton, "After")
        // For listeners outside the current class, the button stays visible but cannot be clicked.
        actionButton.isEnabled = item.entityListener.isInCurrentClass
    }
}
