/*
 * Serves as a row builder: adds the dialog's name field and stretches it across the row's width.
 */
package com.telsaria.ampsbb.test.gui.testproperties

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row

class CreateDialogPanelFillName(private val dialog: TestPropertiesCreateDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.cell(dialog.nameField).align(AlignX.FILL)
    }
}
