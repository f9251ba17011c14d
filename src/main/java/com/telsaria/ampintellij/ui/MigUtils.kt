/*
 * Extension helpers for MigLayout constraints and unit strings, setting symmetric insets and
 * building pixel and percent values.
 */
package com.telsaria.ampintellij.ui

import com.intellij.util.ui.JBUI
import net.miginfocom.layout.LC
import net.miginfocom.layout.UnitValue

/**
 * MIG util
 */

fun LC.setInsets(value: Int): LC = setInsets(value, value)

fun LC.setInsets(topBottom: Int, leftRight: Int): LC = apply {
    val h = createUnitValue(leftRight, true)
    val v = createUnitValue(topBottom, false)
    // MigLayout reads the insets in the order top, left, bottom, right.
    this.insets = arrayOf(v, h, v, h)
}

/**
 * Produces raw pixels with no HiDPI scaling, unlike the px string below.
 */
fun createUnitValue(value: Int, isHorizontal: Boolean): UnitValue = UnitValue(value.toFloat(), "px", isHorizontal, 100, null)

/**
 * Scales by the IDE's UI scale factor before adding the unit, so a 10 on a 2x display gives
 * "20px".
 */
val Int.px: String
    get() = "${JBUI.scale(this)}px"

val Int.percent: String
    get() = "$this%"
