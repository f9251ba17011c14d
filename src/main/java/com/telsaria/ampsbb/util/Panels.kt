/*
 * Wraps a Swing component in a panel that puts an empty border of 5 JBUI-scaled units on every
 * side.
 */
package com.telsaria.ampsbb.util

import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.JComponent

fun JComponent.withBorders(): JComponent = BorderLayoutPanel().withBorder(JBUI.Borders.empty(5)).addToCenter(this)
