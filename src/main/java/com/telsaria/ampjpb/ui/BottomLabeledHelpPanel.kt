/*
 * Lays out a field with a small, brighter help label beneath it. The label is indented 3 pixels
 * from the left, and the panel itself gets an empty border.
 */
package com.telsaria.ampjpb.ui

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import org.jetbrains.annotations.NonNls
import java.awt.Component

internal class BottomLabeledHelpPanel constructor(
    field: Component,
    helpMessage: @NonNls String
) : BorderLayoutPanel() {
    init {
        addToCenter(field)
        val helpLabel = JBLabel(helpMessage, UIUtil.ComponentStyle.SMALL, UIUtil.FontColor.BRIGHTER)
        helpLabel.border = JBUI.Borders.emptyLeft(3)
        addToBottom(helpLabel)
        border = JBUI.Borders.empty()
    }
}
