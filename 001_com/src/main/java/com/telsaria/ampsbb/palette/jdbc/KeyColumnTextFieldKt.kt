@file:JvmName("KeyColumnTextFieldKt")

package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.STextFieldWithAutoCompletion
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.dsl.builder.Cell
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Assumes the inner field is an STextFieldWithAutoCompletion; any other field type fails the cast.
 */
fun Cell<TextFieldWithAutoCompletionWithPopupButton>.emptyText(text: String) : Cell<TextFieldWithAutoCompletionWithPopupButton> {
    return applyToComponent {
        (field as STextFieldWithAutoCompletion).setPlaceholder(text)
    }
}

/**
 * Two-way binding: the field starts with the property's value, then each side copies changes to
 * the other.
 */
fun Cell<TextFieldWithAutoCompletionWithPopupButton>.bindText(property: ObservableMutableProperty<String>) : Cell<TextFieldWithAutoCompletionWithPopupButton> {
    return applyToComponent {
        text = property.get()
        // keeps property and field updates from echoing back into each other
        val mutex = AtomicBoolean()
        // The flag is set while one side writes the other, so the resulting change event is
        // ignored instead of being written back.
        property.afterChange { text ->
            if (mutex.compareAndSet(false, true)) {
                try {
                    this.text = text
                }
                finally {
                    mutex.set(false)
                }
            }
        }
        field.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        property.set(text)
                    }
                    finally {
                        mutex.set(false)
                    }
                }
            }
        })
    }
}
