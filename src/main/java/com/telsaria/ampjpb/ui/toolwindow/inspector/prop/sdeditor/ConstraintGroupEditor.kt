/*
 * Edits a constraint item in a property table as one checkbox: setProperty sets the box from
 * whether the constraint is enabled, and a click stores the new Boolean, expands or collapses the
 * row, then stops editing with that value.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.constraint.ConstraintItem
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBPanel
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

class ConstraintGroupEditor : BaseComponentEditor<ConstraintItem>() {

    private val myCheckBox: JCheckBox = JBCheckBox()
    private val myPanel: JPanel = JBPanel<JBPanel<*>>(BorderLayout())
    /**
     * Stays null until the box is clicked, because setProperty only sets the checkbox, so getValue
     * returns null if editing ends without a click.
     */
    private var myValue: Any? = null

    init {
        myCheckBox.addActionListener { checkBoxChanged() }
        myPanel.add(myCheckBox, BorderLayout.BEFORE_LINE_BEGINS)
    }

    /**
     * Ticking the box expands the constraint's row in the table and unticking collapses it.
     * Editing stops with the new Boolean value either way.
     */
    private fun checkBoxChanged() {
        myValue = myCheckBox.isSelected
        (myTable as? PTable ?: return).run {
            if (myCheckBox.isSelected) {
                expand(myRow)
            } else {
                collapse(myRow)
            }
        }
        stopEditing(myValue)
    }

    override fun getComponent(): JComponent {
        return myPanel
    }

    override fun getValue(): Any? {
        return myValue
    }

    override fun setProperty(propertyItem: ConstraintItem) {
        myCheckBox.isSelected = propertyItem.isConstraintEnabled()
    }
}
