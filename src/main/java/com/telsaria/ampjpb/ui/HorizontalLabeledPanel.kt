/*
 * Lays out a form row in a BorderLayout with an 8-pixel horizontal gap. The label is tied to the
 * component through labelFor, so its mnemonic moves focus to that component.
 */
package com.telsaria.ampjpb.ui

import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * One row: the label on the left, the component taking the rest of the width.
 */
class HorizontalLabeledPanel(labelText: String, component: JComponent) : JPanel(BorderLayout(8, 0)) {

    init {
        add(JBLabel(labelText).apply { labelFor = component }, BorderLayout.WEST)
        add(component, BorderLayout.CENTER)
    }
}
