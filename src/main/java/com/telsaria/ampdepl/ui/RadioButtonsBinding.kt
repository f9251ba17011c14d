/*
 * Binds a radio button to a single value of an observable property in both directions. The button
 * is selected exactly when the property equals currentValue, and selecting it sets the property to
 * that value.
 */
package com.telsaria.ampdepl.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import java.awt.event.ItemEvent
import java.util.concurrent.atomic.AtomicBoolean

fun <T> Cell<JBRadioButton>.bindValue(property: ObservableMutableProperty<T>, currentValue: T): Cell<JBRadioButton> {

    return applyToComponent {

        // Stops echo: while one listener updates, the other's reaction is skipped.
        val mutex = AtomicBoolean()

        isSelected = property.get() == currentValue

        property.afterChange {
            if (mutex.compareAndSet(false, true)) {
                try {
                    isSelected = it == currentValue
                }
                finally {
                    mutex.set(false)
                }
            }
        }

        addItemListener {

            // Deselection never writes the property.
            if (it.stateChange == ItemEvent.SELECTED) {
                if (mutex.compareAndSet(false, true)) {
                    try {
                        property.set(currentValue)
                    }
                    finally {
                        mutex.set(false)
                    }
                }
            }
        }
    }
}
