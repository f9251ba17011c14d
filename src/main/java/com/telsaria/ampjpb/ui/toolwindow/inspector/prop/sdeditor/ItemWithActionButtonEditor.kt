/*
 * A table cell editor whose panel holds an action button taken from the edited item, not an
 * editable value. Opening the editor loads the item, rebuilds the button for it and starts editing
 * the row. stopEditing is routed to cancellation, so nothing is committed from here.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.palette.ItemWithActionButton
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable

class ItemWithActionButtonEditor : BaseComponentEditor<PTableItem<*>>() {

    private val myPanel = JPanel(BorderLayout())

    private var actionButton: ActionButton? = null

    private var myValue: Any? = null

    override fun getComponent(): JComponent {
        return myPanel
    }

    override fun getValue(): Any? {
        return myValue
    }

    override fun getTableCellEditorComponent(table: JTable, value: Any, isSelected: Boolean, row: Int, column: Int): Component {
        setProperty(value as PTableItem<*>)
        addActionButton()
        startCellEditing(table, row)
        return getComponent()
    }

    private fun addActionButton() {
        if (myPropertyItem is ItemWithActionButton) {
            // Replace a previously added button with one for the current item
            val previousButton = myPanel.components.firstOrNull { it is ActionButton }
            previousButton?.let { myPanel.remove(it) }
            val action = (myPropertyItem as ItemWithActionButton).getButtonAction() as AnAction
            actionButton = ActionButton(action, action.templatePresentation, "ActionField", ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE)
        }
        // This is outside the type check, so when the current item has no button action, the last
        // created button, if any, is added again. Adding a child that the panel already holds
        // detaches it first, so the panel never holds it twice.
        actionButton?.let { myPanel.add(it, BorderLayout.AFTER_LINE_ENDS) }
    }

    override fun stopEditing() {
        super.cancelCellEditing()
    }

}
