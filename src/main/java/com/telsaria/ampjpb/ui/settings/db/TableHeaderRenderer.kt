/*
 * Renders table header cells with a help icon and a tooltip on the target type column and the type
 * parameters column.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.intellij.icons.AllIcons

import java.awt.Component

import javax.swing.JTable
import javax.swing.table.DefaultTableCellRenderer

internal class TableHeaderRenderer : DefaultTableCellRenderer() {
    override fun getTableCellRendererComponent(table: JTable?, value: Any?, selected: Boolean, focused: Boolean, row: Int, column: Int): Component {
        val component = super.getTableCellRendererComponent(table, value, selected, focused, row, column)
        // The text is placed to the left of the icon.
        this.horizontalTextPosition = LEFT
        // Swing reuses one renderer instance for every header cell. The else branches reset the
        // tooltip and icon to null so they do not carry over from columns 1 and 2 to other
        // columns.
        this.toolTipText = when (column) {
            1 -> SettingsResourceBundle.message("target.type.help")
            2 -> SettingsResourceBundle.message("type.parameters.help")
            else -> null
        }
        this.icon = when (column) {
            1 -> AllIcons.General.ContextHelp
            2 -> AllIcons.General.ContextHelp
            else -> null
        }
        return component
    }

}
