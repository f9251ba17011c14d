/*
 * Wraps a field in a BorderLayoutPanel with a ContextHelpLabel on its right.
 */
package com.telsaria.ampjpb.ui

import com.intellij.ui.ContextHelpLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component

/**
 * A field with a context help icon on its right; hovering the icon shows [helpTitle] and
 * [helpDescription].
 */
internal class RightLabeledHelpPanel(
    field: Component,
    helpTitle: String,
    helpDescription: String
) : BorderLayoutPanel() {
    init {
        addToCenter(field)
        val helpLabel = ContextHelpLabel.create(helpTitle, helpDescription)
        // A 5-pixel left gap keeps the icon from touching the field.
        helpLabel.border = JBUI.Borders.emptyLeft(5)
        addToRight(helpLabel)
        // Clears the panel's own border so it adds no inset around the field.
        border = JBUI.Borders.empty()
    }
}
