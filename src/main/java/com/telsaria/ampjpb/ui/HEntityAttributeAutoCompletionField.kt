/*
 * Wraps an attribute completion text field, built from the project and entityFqnSupplier, in a
 * browse button. Pressing the button opens the attribute tree dialog, which writes the chosen
 * dotted path back through setText. A document listener keeps the text free of leading and
 * trailing whitespace. getDocument exposes the underlying document so a table cell editor can
 * commit it.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithCompletion
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.TextAccessor

/**
 * entityFqnSupplier goes to the completion field, and the browse dialog reads it from this class
 * as well.
 */
@Suppress("ImplicitThis")
class HEntityAttributeAutoCompletionField(
    val project:Project,
    val entityFqnSupplier: () -> String,
    showHint:Boolean,
    showAttributesRelatedEntities:Boolean):ComponentWithBrowseButton<STextFieldWithCompletion>(TextFieldWithCompletionWithTopBorder(project, entityFqnSupplier,
    showHint), null), TextAccessor {

    init {
        addActionListener(HBrowseAttributePathListener(project,this,showAttributesRelatedEntities))
        // Strip leading and trailing whitespace whenever the text changes
        childComponent.addDocumentListener(object :DocumentListener{
            override fun documentChanged(event: DocumentEvent) {
                val text=event.document.text
                val trimmedText=text.trim()
                // The trimmed text is set later through invokeLater, not inside this callback, so
                // the document is not changed while it is still reporting the current change.
                // Setting it fires the listener again, which then finds nothing to trim, so " a.b
                // " settles as "a.b".
                if (text!=trimmedText){
                    ApplicationManager.getApplication().invokeLater {
                        childComponent.text=trimmedText
                    }
                }
            }
        })
    }

    override fun getText(): String {
        return childComponent.text
    }

    /**
     * A null value clears the field.
     */
    override fun setText(text: String?) {
        childComponent.text=text ?: ""
    }

    fun getDocument():Document{
        return childComponent.document
    }
}
