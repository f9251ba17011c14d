/*
 * Runs the callback with the field itself on any document change, so setText may invoke it twice.
 */
package com.telsaria.ampdepl.ui

import com.intellij.ui.DocumentAdapter
import javax.swing.JTextField
import javax.swing.event.DocumentEvent

fun JTextField.onTextChanged(callback: (JTextField) -> Unit) {
    document.addDocumentListener(object : DocumentAdapter(){
        override fun textChanged(event: DocumentEvent) {
            callback(this@onTextChanged)
        }
    })
}
