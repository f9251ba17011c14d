/*
 * Renders SessionFixation entries in a list. Each cell shows the entry's text with a grayed "
 * default" suffix when isDefault is true. Its tooltip comes from the message bundle, keyed by the
 * entry's method.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.items

import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.session.SessionFixation
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.Component
import javax.swing.JList

class SessionFixationListCellRenderer : ColoredListCellRenderer<SessionFixation>() {
    override fun customizeCellRenderer(
        list: JList<out SessionFixation>,
        value: SessionFixation?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        // A null value leaves the cell empty.
        if (value == null) return
        append(value.toString())
        if (value.isDefault) {
            append(" default", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    override fun getListCellRendererComponent(
        list: JList<out SessionFixation>?,
        value: SessionFixation,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ): Component =
        super.getListCellRendererComponent(list, value, index, selected, hasFocus).also {
            // For example, method m gives the key "security.header.session-fixation.m.tooltip".
            toolTipText = SpringSecurityBundle.message("security.header.session-fixation.${value.method}.tooltip")
        }
}
