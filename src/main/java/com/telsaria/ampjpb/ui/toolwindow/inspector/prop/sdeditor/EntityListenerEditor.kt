/*
 * A property-table editor for entity listener attributes. On each cell edit it loads the item,
 * puts an action button at the line end of the inherited panel, and only then starts editing the
 * row. The button is rebuilt for each such item, so its action comes from the item being edited.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemWithActionButton
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.EntityListenerAttributeItem
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JTable

class EntityListenerEditor() : JpaObjectPropertyEditor() {

    private var actionButton: ActionButton? = null

    override fun getTableCellEditorComponent(table: JTable, value: Any, isSelected: Boolean, row: Int, column: Int): Component {
        setProperty(value as InspectorModelItem<*, *>)
        addActionButton()
        startCellEditing(table, row)
        return getComponent()
    }

    private fun addActionButton() {
        if (myPropertyItem is EntityListenerAttributeItem) {
            // Replace a previously added button with one for the current item
            val e = myPanel.components.firstOrNull { it is ActionButton }
            e?.let { myPanel.remove(it) }
            // The item must also implement ItemWithActionButton, or this cast throws.
            val action = (myPropertyItem as ItemWithActionButton).getButtonAction() as AnAction
            actionButton = ActionButton(action, action.templatePresentation, "ActionField", ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE)
            actionButton?.let { myPanel.add(it, BorderLayout.AFTER_LINE_ENDS) }
        }
        // The button is clickable only when the listener belongs to the current class.
        actionButton?.isEnabled = (this.myPropertyItem as EntityListenerAttributeItem).entityListener.isInCurrentClass;
    }
}
