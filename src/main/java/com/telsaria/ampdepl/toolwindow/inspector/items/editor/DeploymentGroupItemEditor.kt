/*
 * Edits a DeploymentGroupItem as a single link labelled with the item's action title, or "create"
 * when it has none. A click runs that action at the link's center on a later event-dispatch turn.
 * The editor holds no value of its own.
 */
package com.telsaria.ampdepl.toolwindow.inspector.items.editor

import com.telsaria.ampdepl.toolwindow.inspector.items.DeploymentGroupItem
import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.intellij.openapi.application.invokeLater
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Insets
import javax.swing.JPanel

class DeploymentGroupItemEditor : BaseComponentEditor<DeploymentGroupItem>() {

    internal val editLink = LinkLabel<Any>("create", null)

    private val myPanel = object : JPanel(BorderLayout()) {
        init {
            add(editLink, BorderLayout.LINE_START)
        }

        override fun getInsets(): Insets {
            return JBUI.insets(1, 2)
        }
    }
    private var myValue: Any? = null

    init {
        // The item and its action are read when the deferred block runs, so a row with no item or
        // no action does nothing.
        val linkListener = LinkListener<Any> { _, _ ->
            invokeLater {
                val item = myPropertyItem ?: return@invokeLater

                val action = item.action ?: return@invokeLater

                val centerOf = RelativePoint.getCenterOf(editLink)
                action.run(centerOf)
            }
        }

        editLink.setListener(linkListener, this)
    }

    override fun getComponent(): JPanel {
        return myPanel
    }

    override fun setProperty(propertyItem: DeploymentGroupItem) {
        super.setProperty(propertyItem)
        val action = propertyItem.action
        // The link text is reset on each row, so a row without an action never shows an earlier
        // row's title.
        editLink.text = action?.title ?: "create"
    }

    override fun getValue(): Any? {
        return myValue
    }

    /**
     * Ending an edit cancels it instead of committing, so no value is written back to the group
     * row.
     */
    override fun stopEditing() {
        super.cancelCellEditing()
    }
}
