/*
 * Provides a multi-line editor field that edits text of a given file type, and a DSL row builder
 * that places one. Each panel starts from a freshly created empty document, so two panels never
 * share text.
 */
package com.telsaria.ampintellij.util.swing

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

/**
 * A multi-line editor of text of the given file type; listeners get the whole text after each change.
 */
class TextEditorPanel(project: Project?, fileType: FileType) :
    EditorTextField(EditorFactory.getInstance().createDocument(""), project, fileType, false, false) {

    fun addListener(listener: (String) -> Unit) {
        addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                // The whole field text is read at each change rather than the changed fragment
                // from the event. Each call of addListener adds one more listener, and none can be
                // removed.
                listener(text)
            }
        })
    }
}

/**
 * Places a new [TextEditorPanel] for the file type in the row.
 */
fun Row.textEditor(project: Project?, fileType: FileType): Cell<TextEditorPanel> =
    cell(TextEditorPanel(project, fileType))
