/*
 * Adds rows to a FormBuilder and hands back LabledComponent handles. A caller can keep a handle to
 * show or hide that row's label and component together later.
 */
package com.telsaria.ampintellij.ui

import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent
import javax.swing.JLabel

/**
 * A form row: its label (none for a comment) and its component, shown or hidden together.
 */
class LabledComponent(val label: JLabel?, val component: JComponent?) {

    /**
     * Read from the component first, then from the label, and false when both are null. Setting it
     * updates both.
     */
    var isVisible: Boolean
        get() = component?.isVisible ?: label?.isVisible ?: false
        set(value) {
            label?.isVisible = value
            component?.isVisible = value
        }
}

/** Adds a labelled row and returns it, to show or hide it later. */
fun FormBuilder.addRow(title: String, component: JComponent): LabledComponent {
    val label = JBLabel(title)
    // The label and the component go into the same form row.
    addLabeledComponent(label, component)
    return LabledComponent(label, component)
}

/** Adds a grey comment under the previous row's component, and returns it as a row. */
fun FormBuilder.addComment(text: String): LabledComponent {
    val comment = JBLabel(text).apply {
        foreground = UIUtil.getContextHelpForeground()
        // One point smaller than the label's default font.
        font = font.deriveFont(font.size2D - 1f)
    }
    // Placed in the component column, so it lines up under the previous row's field.
    addComponentToRightColumn(comment)
    return LabledComponent(null, comment)
}
