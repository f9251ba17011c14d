/*
 * Edits a table cell as a Java reference, in an EditorTextField backed by a document that
 * JavaReferenceEditorUtil creates from the cell's value. Each call to getTableCellEditorComponent
 * builds a new document and field, attaches the listeners held in myListeners, and keeps that
 * document. getCellEditorValue returns that document's text.
 */
package com.telsaria.ampjpb.util.swing

import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaCodeFragment
import com.intellij.ui.EditorTextField
import com.intellij.ui.JavaReferenceEditorUtil
import com.intellij.util.containers.ContainerUtil

import java.awt.Component

import javax.swing.AbstractCellEditor
import javax.swing.JTable
import javax.swing.table.TableCellEditor

class SPathTableCellEditor(
    val project: Project?,
    val isClassesAccepted: Boolean = false,
    val visibilityChecker: JavaCodeFragment.VisibilityChecker? = null
) :
    AbstractCellEditor(), TableCellEditor {


    /**
     * The document of the most recently created editor; it is null until the first edit starts.
     */
    private var myDocument: Document? = null
    /**
     * A copy-on-write list, so iterating over it while listeners are added does not fail.
     */
    private val myListeners: MutableList<DocumentListener?> =
        ContainerUtil.createLockFreeCopyOnWriteList<DocumentListener?>()

    override fun getTableCellEditorComponent(
        table: JTable?,
        value: Any?,
        isSelected: Boolean,
        row: Int,
        column: Int
    ): Component? {
        // A null cell value becomes the text "null" here.
        val history = value.toString()
        this.myDocument = JavaReferenceEditorUtil.createDocument(
            history,
            this.project,
            this.isClassesAccepted,
            this.visibilityChecker ?: JavaCodeFragment.VisibilityChecker.EVERYTHING_VISIBLE
        )
        val editorTextField: EditorTextField = object : EditorTextField(this.myDocument, this.project, JavaFileType.INSTANCE) {
            // No border, so the editor fits inside the table cell.
            override fun shouldHaveBorder(): Boolean {
                return false
            }
        }
        // Keeps the field's own document, which is the one the user types into and
        // getCellEditorValue reads.
        this.myDocument = editorTextField.getDocument()
        if (this.myDocument != null) {
            for (listener in myListeners) {
                editorTextField.addDocumentListener(listener!!)
            }
        }

        return editorTextField
    }

    /**
     * Returns the text of the latest editor's document, or null when no editor has been created
     * yet.
     */
    override fun getCellEditorValue(): Any? {
        return if (this.myDocument != null) this.myDocument!!.getText() else null
    }
}
