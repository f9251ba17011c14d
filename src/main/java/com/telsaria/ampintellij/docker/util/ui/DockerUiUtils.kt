/*
 * Small Kotlin UI DSL helpers: an accessor for the placeholder text of a browse field, and a
 * full-width separator row whose height grows with an optional top gap.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.Box
import javax.swing.JSeparator

internal val TextFieldWithBrowseButton.emptyText: StatusText?
    get() = (textField as? JBTextField)?.emptyText

internal fun Panel.separator(gapTop: Int = 0): Row = row {
    cell(createSeparator(gapTop)).align(AlignX.FILL)
}

/**
 * A vertical strut of gapTop pixels sits above the separator line, so a gapTop of 0 gives just the
 * line.
 */
private fun createSeparator(gapTop: Int): BorderLayoutPanel = JBUI.Panels
    .simplePanel()
    .addToCenter(Box.createVerticalStrut(gapTop))
    .addToBottom(JSeparator())
