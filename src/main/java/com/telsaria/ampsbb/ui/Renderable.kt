/*
 * Contract for drawing a value into a colored text component, using regular attributes unless
 * others are given.
 */
package com.telsaria.ampsbb.ui

import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

interface Renderable {

    fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES)
}
