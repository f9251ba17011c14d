/*
 * Binds a text component to a string property in both directions and returns the component for
 * chaining. The shared flag is raised while one side writes the other, so the echo event that this
 * write triggers is ignored instead of looping back.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.DocumentAdapter
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

internal fun <C : JTextComponent> C.bind(property: ObservableMutableProperty<String>) = apply {
    val component = this
    val mutex = AtomicBoolean()

    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                component.text = it
            } finally {
                mutex.set(false)
            }
        }
    }
    document.addDocumentListener(object : DocumentAdapter() {
        override fun textChanged(e: DocumentEvent) {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(text)
                } finally {
                    mutex.set(false)
                }
            }
        }
    })
}
