/*
 * Builds MigLayout pixel gaps as bounds whose minimum and preferred sizes share one pixel value,
 * with no maximum and no push.
 */
package com.telsaria.ampjpb.util

import net.miginfocom.layout.BoundSize
import net.miginfocom.layout.UnitValue

fun gapToBoundSize(value: Int, isHorizontal: Boolean): BoundSize {
    val unitValue = createUnitValue(value, isHorizontal)
    return BoundSize(unitValue, unitValue, null, false, null)
}

fun createUnitValue(value: Int, isHorizontal: Boolean) = UnitValue(value.toFloat(), "px", isHorizontal, 100, null)
