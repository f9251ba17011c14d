/*
 * Renders referer-policy list entries that may be RefererPolicy constants or their string forms.
 * Each entry shows its text, a grayed " default" suffix for the default policy, and a bundle
 * tooltip keyed by the policy's value.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.items

import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.header.RefererPolicy
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.Component
import javax.swing.JList

class RefererListCellRenderer : ColoredListCellRenderer<Any>() {
    override fun customizeCellRenderer(
        list: JList<out Any>,
        value: Any?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        if (value == null) return
        append(value.toString())
        // A String entry is matched to the constant whose toString equals it. A value that is
        // neither a policy nor a matching string gets no suffix.
        val refererPolicy = value as? RefererPolicy ?: RefererPolicy.values().find { it.toString() == value }
        if (refererPolicy?.isDefault == true) {
            append(" default", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    override fun getListCellRendererComponent(
        list: JList<out Any>?,
        value: Any,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ): Component =
        super.getListCellRendererComponent(list, value, index, selected, hasFocus).also {
            val refererPolicy = value as? RefererPolicy ?: RefererPolicy.values().find { it.toString() == value }
            // Only resolved policies set a tooltip. An unmatched entry leaves toolTipText as it
            // was.
            if (refererPolicy != null) {
                toolTipText = SpringSecurityBundle.message("security.header.referer-policy.${refererPolicy.value}.tooltip")
            }
        }
}
