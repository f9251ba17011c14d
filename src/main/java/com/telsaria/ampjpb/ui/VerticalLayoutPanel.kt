/*
 * Panel that stacks its children top to bottom, gap pixels apart, with each labeled pair held in
 * one HorizontalLabeledPanel.
 */
package com.telsaria.ampjpb.ui

import com.intellij.ui.components.panels.VerticalLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class VerticalLayoutPanel(gap: Int = 4): JPanel(VerticalLayout(gap)) {

    fun addLabeledComponent(labelText: String, component: JComponent) {
        add(HorizontalLabeledPanel(labelText, component))
    }
}
