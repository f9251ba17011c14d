package com.telsaria.ampsbb.test.gui.testproperties

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

/**
 * Holds the dialog only to pass it to the shared row factory, so this class keeps no widget state.
 */
internal class FirstRowConfigurer(
    private val dialog: TestPropertiesCreateDialog
) {
    /**
     * Настраивает первую строку диалога.
     *
     * @param row DSL Row для настройки
     */
    internal fun configureFirstRow(row: Row) {
        // AlignX.FILL stretches the component across the row so it resizes with the dialog width.
        row.cell(TestPropertiesCreateDialog.firstRowComponent(dialog)).align(AlignX.FILL)
    }
}
