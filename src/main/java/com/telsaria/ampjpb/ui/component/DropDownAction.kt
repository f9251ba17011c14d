/*
 * A LinkLabel with a Void payload whose icon falls back to the small down arrow when the icon
 * passed in is null. Its text sits before the icon.
 */
package com.telsaria.ampjpb.ui.component

import com.intellij.icons.AllIcons
import com.intellij.ui.components.labels.LinkLabel
import javax.swing.Icon
import javax.swing.SwingConstants

/**
 * Link label that opens a drop-down: the text is followed by a down arrow; what is shown on a
 * click is up to the listener set with setListener.
 */
open class DropDownAction(text: String, icon: Icon?) : LinkLabel<Void>(text, icon ?: AllIcons.General.ArrowDownSmall) {
    init {
        // The arrow follows the text.
        horizontalTextPosition = SwingConstants.LEADING
    }
}
