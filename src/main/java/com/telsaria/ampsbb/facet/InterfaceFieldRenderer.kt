/*
 * Renders class list cells as ClassFieldRender does, then swaps in the interface node icon for
 * every non-null entry.
 */
package com.telsaria.ampsbb.facet

import com.telsaria.ampsbb.ui.create.clazz.ClassFieldRender
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.icons.AllIcons
import javax.swing.JList

internal class InterfaceFieldRenderer : ClassFieldRender() {

    override fun customizeCellRenderer(
        list: JList<out ClassInfo>,
        value: ClassInfo?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        super.customizeCellRenderer(list, value, index, selected, hasFocus)
        // Null cells keep whatever the superclass rendered.
        if (value == null) return
        icon = AllIcons.Nodes.Interface
    }

}
