/*
 * Defines a fixed catalogue of compute platforms and offers it as a combo box in the IntelliJ UI
 * DSL. Each platform is built through a small DSL in which cpuFraction blocks pair lists of CPU
 * counts with lists of RAM values. ycComputePlatform creates a YCComputePlatformBuilder, runs the
 * init block on it, then returns build(). cpu and ram only turn varargs into lists for those
 * blocks. The combo box shows each entry as its display name followed by its name in gray.
 */
package com.telsaria.ampintellij.yc.utils

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import javax.swing.JList

object YCComputePlatforms {

    val STANDARD_V1 =
        ycComputePlatform("standard-v1", "Intel Broadwell") {
            cpuFraction(5) {
                cpu(2, 4).to(ram(0.5, 1.0, 1.5, 2.0))
            }

            cpuFraction(20) {
                cpu(2, 4).to(ram(0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4))
            }

            cpuFraction(100) {
                cpu(2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 28, 32).to(ram(1, 2, 3, 4, 5, 6, 7, 8))
            }
        }

    val STANDARD_V2 =
        ycComputePlatform("standard-v2", "Intel Cascade Lake") {
            cpuFraction(5) {
                cpu(2, 4).to(ram(0.25, 0.5, 1, 1.5, 2))
            }

            cpuFraction(20) {
                cpu(2, 4).to(ram(0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4))
            }

            cpuFraction(50) {
                cpu(2, 4).to(ram(0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4))
            }

            cpuFraction(100) {
                cpu(2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56, 60, 64, 68, 72, 76, 80).to(
                    ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16))
            }
        }

    val STANDARD_V3 =
        ycComputePlatform("standard-v3", "Intel Ice Lake") {
            cpuFraction(20) {
                cpu(2, 4).to(ram(0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4))
            }

            cpuFraction(50) {
                cpu(2, 4).to(ram(0.5, 1, 1.5, 2, 2.5, 3, 3.5, 4))
            }

            cpuFraction(100) {
                // One cpuFraction block can hold several cpu(...).to(ram(...)) lines, each with
                // its own RAM list. For example, 24 and 48 get RAM values 1 through 13, while 92
                // and 96 get only 1 through 6.
                cpu(2, 4, 6, 8, 10, 12, 14, 16, 20, 36, 40).to(ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16))
                cpu(24, 48).to(ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13))
                cpu(28, 56).to(ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11))
                cpu(32, 60, 64).to(ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10))
                cpu(44).to(ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14))
                cpu(52).to(ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12))
                cpu(68).to(ram(1, 2, 3, 4, 5, 6, 7, 8, 9))
                cpu(72, 76, 80).to(ram(1, 2, 3, 4, 5, 6, 7, 8))
                cpu(84, 88).to(ram(1, 2, 3, 4, 5, 6, 7))
                cpu(92, 96).to(ram(1, 2, 3, 4, 5, 6))
            }
        }


    val HIGHFREQ_V3 =
        ycComputePlatform("highfreq-v3", "Intel Ice Lake (Compute Optimized)") {
            cpuFraction(100) {
                cpu(2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 28, 32, 36, 40, 44, 48, 52, 56).to(
                    ram(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16)
                )
            }
        }

    /**
     * The order of this list is the order of entries in the combo box built below.
     */
    val ALL_PLATFORMS =
        listOf(
            STANDARD_V1,
            STANDARD_V2,
            STANDARD_V3,
            HIGHFREQ_V3
        )
}

fun ycComputePlatform(name: String, displayName: String, init: YCComputePlatformBuilder.() -> Unit): YCComputePlatform {
    val builder = YCComputePlatformBuilder(name, displayName)
    // init runs before build(), so every cpuFraction block has already been applied to the builder
    // when the platform is built.
    builder.init()
    return builder.build()
}

fun cpu(vararg values: Int) = values.toList()
/**
 * Takes Int and Double literals alike, so the tables can mix 1 and 1.5. Every value becomes a
 * Double, so ram(0.5, 1) gives [0.5, 1.0].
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
            // The renderer can be handed a null value, for instance when nothing is selected; it
            // then appends no text.
            value ?: return

            append(value.displayName)
            // The leading space separates the two parts, so STANDARD_V1 renders as "Intel
            // Broadwell standard-v1" with the name grayed.
            append(" ${value.name}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
)
