/*
 * Renders SignatureAlgorithm entries as plain text and marks RS256 with a grayed " default"
 * suffix; it sets no tooltip.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.items

import com.telsaria.ampsbb.facet.security.SignatureAlgorithm
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class SignatureAlgorithmListCellRenderer : ColoredListCellRenderer<SignatureAlgorithm>() {
    override fun customizeCellRenderer(
        list: JList<out SignatureAlgorithm>,
        value: SignatureAlgorithm?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        if (value == null) return
        append(value.toString())
        // The default here is fixed to RS256 in the renderer rather than read from the value.
        if (value == SignatureAlgorithm.RS256) {
            append(" default", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}
