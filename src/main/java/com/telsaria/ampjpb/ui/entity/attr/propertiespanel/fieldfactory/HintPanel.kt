/*
 * Shows a gray, copyable, wrapping hint label at a preferred width of 250 scaled pixels; setText
 * with null shows the fallback nullText instead.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale

class HintPanel(private val nullText: String = "") : StudioMigPanel() {
    private val hint: JBLabel = JBLabel().apply {
        foreground = JBColor.GRAY
        isCopyable = true
        isAllowAutoWrapping = true
    }

    init {
        add(hint)
        withPreferredWidth(JBUIScale.scale(250))
    }

    fun setText(text: String?) {
        hint.text = text ?: nullText
    }
}
