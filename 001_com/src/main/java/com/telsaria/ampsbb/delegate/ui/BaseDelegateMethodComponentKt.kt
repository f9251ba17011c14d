@file:JvmName("BaseDelegateMethodComponentKt")

package com.telsaria.ampsbb.delegate.ui

import com.intellij.ui.components.JBScrollPane

import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.border.Border

/**
 * Wraps this component in a scroll pane; minimum size and border are applied only when given,
 * otherwise the pane keeps its defaults.
 */
fun JComponent.wrapWithScrollPane(minimumSize: Dimension?=null, border: Border?=null): JBScrollPane {
    val scroll = JBScrollPane()
    scroll.setViewportView(this)
    minimumSize?.let { scroll.setMinimumSize(it) }
    border?.let { scroll.setBorder(it) }
    return scroll
}
