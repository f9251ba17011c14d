/*
 * Renders SessionCreationPolicy entries in a list. Each cell shows the policy's text with a grayed
 * " default" suffix on the default policy. Its tooltip comes from the message bundle under a key
 * built from enumString().
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.items

import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.session.SessionCreationPolicy
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.Component
import javax.swing.JList

class SessionCreationPolicyListCellRenderer : ColoredListCellRenderer<SessionCreationPolicy>() {
    override fun customizeCellRenderer(
        list: JList<out SessionCreationPolicy>,
        value: SessionCreationPolicy?,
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
        list: JList<out SessionCreationPolicy>?,
        value: SessionCreationPolicy,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ): Component =
        super.getListCellRendererComponent(list, value, index, selected, hasFocus).also {
            // For example, an enumString() of s gives the key
            // "security.header.session-creation-policy.s.tooltip".
            toolTipText = SpringSecurityBundle.message("security.header.session-creation-policy.${value.enumString()}.tooltip")
        }
}
