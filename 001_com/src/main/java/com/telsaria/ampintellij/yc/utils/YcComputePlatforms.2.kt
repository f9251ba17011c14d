package com.telsaria.ampintellij.yc.utils

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.JList

/**
 * The builder runs the init block before build, so the block can set what build needs.
 */
fun ycComputePlatform(name: String, displayName: String, init: YCComputePlatformBuilder.() -> Unit): YCComputePlatform {
    val builder = YCComputePlatformBuilder(name, displayName)
    builder.init()
    return builder.build()
}

fun cpu(vararg values: Int) = values.toList()
/**
 * Accepts Int or Double literals alike and stores every value as Double, e.g. ram(1, 0.5) gives
 * [1.0, 0.5].
 */
fun ram(vararg values: Number) = values.map { it.toDouble() }.toList()

fun Row.ycComputePlatformComboBox(): Cell<ComboBox<YCComputePlatform>> = comboBox(
    YCComputePlatforms.ALL_PLATFORMS,
    object : ColoredListCellRenderer<YCComputePlatform>() {
        override fun customizeCellRenderer(
            list: JList<out YCComputePlatform>,
            value: YCComputePlatform?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null value renders an empty cell.
            value ?: return

            append(value.displayName)
            // The leading space separates the grayed name from the display name.
            append(" ${value.name}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
)
