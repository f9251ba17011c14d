/*
 * Table cell editor that uses one HEntityAttributeAutoCompletionField for every cell it edits.
 * When editing starts it loads the cell's string into the field. The field's text becomes the
 * edited value, and when editing stops the field's document is committed to PSI if writing is
 * allowed at that moment.
 */
package com.telsaria.ampjpb.ui

import com.intellij.openapi.application.TransactionGuard
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import java.awt.Component
import javax.swing.AbstractCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor

open class HEntityAttributeCellEditor(val project:Project, entityFqnSupplier: () -> String,showAttributesRelatedEntities:Boolean=true):
    AbstractCellEditor(),TableCellEditor {

    /**
     * A single field shared by all rows, created with the hint turned off.
     */
    private val fieldWithCompletion=HEntityAttributeAutoCompletionField(project, entityFqnSupplier,
        false,showAttributesRelatedEntities)

    /**
     * Holds the row of the most recent edit.
     */
    var row:Int=0

    override fun getTableCellEditorComponent(
        table: JTable?,
        value: Any?,
        isSelected: Boolean,
        row: Int,
        column: Int): Component {

        // A null value starts the edit with an empty field.
        fieldWithCompletion.setText(value as String? ?:"")
        this.row=row
        return fieldWithCompletion
    }

    override fun getCellEditorValue(): Any {
        return fieldWithCompletion.text
    }

    override fun stopCellEditing(): Boolean {
        // super notifies the listeners that editing stopped. The document commit follows, and only
        // when TransactionGuard reports that writing is allowed; otherwise it is skipped and true
        // is still returned.
        super.stopCellEditing()
        if (TransactionGuard.getInstance().isWritingAllowed) {
            PsiDocumentManager.getInstance(project).commitDocument(fieldWithCompletion.getDocument())
        }
        return true
    }
}
