package com.telsaria.ampsbb.test.gui.testproperties

import com.intellij.ui.dsl.builder.Row

/**
 * Holds the dialog only to pass it to the shared row factory, unlike its siblings it sets no
 * alignment.
 */
internal class FourthRowConfigurer(
    private val dialog: TestPropertiesCreateDialog
) {
    /**
     * Настраивает четвёртую строку диалога.
     *
     * @param row DSL Row для настройки
     */
    internal fun configureFourthRow(row: Row) {
        // No AlignX.FILL here, so this component keeps its preferred width instead of stretching.
        row.cell(TestPropertiesCreateDialog.fourthRowComponent(dialog))
    }
}
