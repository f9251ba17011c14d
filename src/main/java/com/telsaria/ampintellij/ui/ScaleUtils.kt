/*
 * Converts sizes in unscaled pixels to the current UI scale, both as a function and as an Int
 * extension.
 */
package com.telsaria.ampintellij.ui

import com.intellij.ui.scale.JBUIScale

/**
 * A size in pixels at the current UI scale, e.g. 5 becomes 10 at a 2x scale.
 */
fun getScaled(value: Int): Int = JBUIScale.scale(value)

@JvmName("getScaledValue")
fun Int.getScaled(): Int = JBUIScale.scale(this)
