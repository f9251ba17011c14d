/*
 * Binds a radio button to an observable property: the button is selected when the property equals
 * this button's value, and selecting it writes that value back. Both listeners share one flag, so
 * a change made on one side is not echoed back.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.ui.addItemSelectedListener
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Cell
import java.util.concurrent.atomic.AtomicBoolean

fun <T> Cell<out JBRadioButton>.bindValue(
    property: ObservableMutableProperty<T>,
    currentValue: T
): Cell<JBRadioButton> {
    @Suppress("UNCHECKED_CAST")
    return (this as Cell<JBRadioButton>).applyToComponent {
        // guards against the property and the button updating each other in a loop
        val mtx = AtomicBoolean()
        // This initial sync runs before either listener is attached, so it triggers neither.
        isSelected = property.get() == currentValue
        property.afterChange {
            mtx.lockOrSkip {
                isSelected = it == currentValue
            }
        }
        addItemSelectedListener {
            mtx.lockOrSkip {
                property.set(currentValue)
            }
        }
    }
}
