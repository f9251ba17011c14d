/*
 * Shows a group row of the property table as a single link whose click runs the group's create
 * action, popping up at the link's center. The link text follows the action's title and falls back
 * to "create".
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampsbb.inspector.items.SpringPTableGroupItem
import com.intellij.openapi.application.invokeLater
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JPanel

class GroupItemCellEditor : BaseComponentEditor<SpringPTableGroupItem>() {

    private val myPanel: JPanel
    val editLink = LinkLabel<Any>("create", null)

    private var myValue: Any? = null

    init {
        myPanel = object : JPanel(
                BorderLayout()) {
            init {
                add(editLink, BorderLayout.BEFORE_LINE_BEGINS)
            }

            override fun getInsets(): Insets {
                return JBUI.insets(1, 2)
            }
        }

        // The action runs later on the event thread and reads myPropertyItem at that time, so a
        // click with no property set or no create action does nothing.
        editLink.setListener(LinkListener<Any> { aSource, aLinkData ->
            invokeLater {
                val groupItem = myPropertyItem
                groupItem?.createAction?.create(RelativePoint.getCenterOf(editLink))
            }
        }, this)
    }

    override fun getComponent(): JComponent {
        return myPanel
    }

    override fun setProperty(propertyItem: SpringPTableGroupItem) {
        super.setProperty(propertyItem)

        editLink.text = propertyItem.createAction?.title ?: "create"
    }

    override fun getValue(): Any? {
        return myValue
    }

    /**
     * Stop is routed to cancel, so both end editing the same way.
     */
    override fun stopEditing() {
        cancelCellEditing()
    }


}
