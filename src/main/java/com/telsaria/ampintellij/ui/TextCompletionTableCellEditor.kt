/*
 * Edits a table cell through an auto-completing text field. A new field is created and remembered
 * each time editing starts, and the value read back is that field's text.
 */
package com.telsaria.ampintellij.ui

import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.util.ui.AbstractTableCellEditor
import java.awt.Component
import javax.swing.JTable

/**
 * Edits a table cell in a text field that completes from the variants the supplier gives when
 * editing starts (none when it gives null).
 */
class TextCompletionTableCellEditor(
    private val project: Project,
    private val initialText: String?,
    private val variants: () -> Collection<String>?,
) : AbstractTableCellEditor() {

    private var field: TextFieldWithAutoCompletion<String>? = null

    /**
     * A String cell value becomes the starting text; any other value, including null, falls back
     * to initialText. The variants are fetched again for every edit.
     */
    override fun getTableCellEditorComponent(table: JTable, value: Any?, isSelected: Boolean, row: Int, column: Int): Component =
        TextFieldWithAutoCompletion.create(project, variants().orEmpty(), false, value as? String ?: initialText)
            .also { field = it }

    /**
     * Null until the first edit has started.
     */
    override fun getCellEditorValue(): Any? = field?.text
}
