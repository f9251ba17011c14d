/*
 * Draws row names in regular style when item.isEditable(1) is true, and grayed otherwise.
 */
package com.telsaria.ampsbb.inspector.renderer

import com.telsaria.ampintellij.ui.ptable.GroupRenderer
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.ui.SimpleTextAttributes

class SpringPNameRenderer : GroupRenderer() {

    override fun setText(item: PTableItem<*>, abbreviatedText: String) {
        val style = if (item.isEditable(1)) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAYED_ATTRIBUTES
        this.append(abbreviatedText, style)
    }
}
