/*
 * Puts the dialog's hint into a UI DSL row as a plain, unaligned cell.
 */
package com.telsaria.ampsbb.test.gui.testproperties

import com.intellij.ui.dsl.builder.Row

class CreateDialogPanelAddHint(private val dialog: TestPropertiesCreateDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(dialog.hint)
    }
}
