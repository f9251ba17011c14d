/*
 * Holds the fixed number patterns offered as choices for a parameter's number pattern and maps
 * each one to a localized tooltip from SpringBundle.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param

import com.telsaria.ampsbb.msg.SpringBundle

object NumberFormats {
    /**
     * In decimal format notation # is an optional digit, 0 a forced digit and the comma a grouping
     * mark, so 1234.5 becomes 1234.50, 1,234.5, 1,234.5 and 001234.500 under the four patterns in
     * order.
     */
    const val TWO_ZEROS = "#.00"
    const val GROUPED_NUMBER = "###,###.###"
    const val GROUPED_NUMBER_WITH_LEADING_ZERO = "#,##0.##"
    const val LEADING_AND_TRAILING_ZEROES = "000000.000"

    fun availableFormats() : List<String> =
            listOf(TWO_ZEROS, GROUPED_NUMBER, GROUPED_NUMBER_WITH_LEADING_ZERO, LEADING_AND_TRAILING_ZEROES)

    fun tooltipText(pattern: String?) : String? =
            when(pattern) {
                TWO_ZEROS -> SpringBundle.message("spring.controller.request.param.number.pattern.format.TWO_ZEROS")
                GROUPED_NUMBER -> SpringBundle.message("spring.controller.request.param.number.pattern.format.GROUPED_NNUMBER")
                GROUPED_NUMBER_WITH_LEADING_ZERO -> SpringBundle.message("spring.controller.request.param.number.pattern.format.GROUPED_NUMBER_WITH_LEADING_ZERO")
                LEADING_AND_TRAILING_ZEROES -> SpringBundle.message("spring.controller.request.param.number.pattern.format.LEADING_AND_TRAINLING_ZEROES")
                else -> null
            }
}
