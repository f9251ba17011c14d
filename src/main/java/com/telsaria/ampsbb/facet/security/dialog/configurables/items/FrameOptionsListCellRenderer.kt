/*
 * Renders FrameOptions entries in a Swing list. Each cell shows the option's text and a grayed "
 * default" suffix when the option is the default. A tooltip is looked up in the message bundle by
 * the option's method.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.items

import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.header.FrameOptions
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.Component
import javax.swing.JList

class FrameOptionsListCellRenderer : ColoredListCellRenderer<FrameOptions>() {
    override fun customizeCellRenderer(
        list: JList<out FrameOptions>,
        value: FrameOptions?,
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
        list: JList<out FrameOptions>?,
        value: FrameOptions,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ): Component =
        super.getListCellRendererComponent(list, value, index, selected, hasFocus).also {
            // For example, method m gives the key "security.header.frame-option.m.tooltip". The
            // tooltip is set on the renderer after the superclass call has customized the cell.
            toolTipText = SpringSecurityBundle.message("security.header.frame-option.${value.method}.tooltip")
        }
}
