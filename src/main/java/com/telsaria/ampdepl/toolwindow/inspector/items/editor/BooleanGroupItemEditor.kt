/*
 * Edits a BooleanGroupItem as a checkbox. setProperty loads the box from the item's valueProvider,
 * and each click stores the new Boolean. The click then expands or collapses the row in the owning
 * PTable and ends editing with that value.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.editor

import com.telsaria.ampdepl.toolwindow.inspector.items.BooleanGroupItem
import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampintellij.ui.ptable.PTable
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPanel
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JPanel

class BooleanGroupItemEditor : BaseComponentEditor<BooleanGroupItem<*>>() {

    private val myCheckBox: JCheckBox = JBCheckBox()
    private val myPanel: JPanel = JBPanel<JBPanel<*>>(BorderLayout())

    /**
     * Stays null until the first click, so getValue returns null for a row whose box was never
     * toggled, even though setProperty set the box.
     */
    private var myValue: Any? = null

    init {
        myCheckBox.addActionListener { checkBoxChanged() }
        myPanel.add(myCheckBox, BorderLayout.LINE_START)
    }

    private fun checkBoxChanged() {
        myValue = myCheckBox.isSelected

        // Expand or collapse the group row to follow the checkbox state
        val pTable = myTable as? PTable ?: return
        if (myCheckBox.isSelected) {
            pTable.expand(myRow)
        } else {
            pTable.collapse(myRow)
        }

        // Reached only when the table is a PTable; otherwise the early return leaves the edit
        // open, with myValue already updated.
        stopEditing(myValue)
    }

    override fun getComponent(): JPanel {
        return myPanel
    }

    override fun getValue(): Any? {
        return myValue
    }

    override fun setProperty(propertyItem: BooleanGroupItem<*>) {
        myCheckBox.isSelected = propertyItem.valueProvider.invoke()
    }
}
