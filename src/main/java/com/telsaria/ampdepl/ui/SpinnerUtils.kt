/*
 * Extensions for the Kotlin UI DSL that tie a JBIntSpinner's value, bounds and step size to
 * observable properties. Each binding copies the property into the spinner at once, then follows
 * later changes through afterChange. Each binding has its own AtomicBoolean, and lockOrSkip uses
 * it to drop a nested update raised while one is being applied. Only bindInt also writes from the
 * spinner back to the property.
 */
package com.telsaria.ampdepl.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.lockOrSkip
import com.intellij.ui.JBIntSpinner
import com.intellij.ui.dsl.builder.Cell
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.SwingConstants

fun <T : JBIntSpinner> Cell<T>.bindInt(property: ObservableMutableProperty<Int>): Cell<T> =
        applyToComponent {
            value = property.get()

            val mutex = AtomicBoolean()

            // One flag serves both directions. When a property change sets the spinner, the
            // spinner's change listener finds the flag held and skips writing back, which breaks
            // the loop.
            property.afterChange {
                mutex.lockOrSkip {
                    value = property.get()
                }
            }

            this.addChangeListener {
                mutex.lockOrSkip {
                    property.set(value as Int)
                }
            }
        }

fun <T : JBIntSpinner> Cell<T>.bindMin(property: ObservableProperty<Int>): Cell<T> =
    applyToComponent {
        min = property.get()
        // A minimum above the current value pulls the value up to it, e.g. value 5 with min 8
        // becomes 8.
        if ((value as Int) < min) {
            value = min
        }

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip {
                min = property.get()
                if ((value as Int) < min) {
                    value = min
                }
            }
        }
    }

fun <T : JBIntSpinner> Cell<T>.bindMax(property: ObservableProperty<Int>): Cell<T> =
    applyToComponent {
        max = property.get()
        if ((value as Int) > max) {
            value = max
        }

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip {
                max = property.get()
                if ((value as Int) > max) {
                    value = max
                }
            }
        }
    }

fun <T : JBIntSpinner> Cell<T>.bindStep(property: ObservableProperty<Int>): Cell<T> =
    applyToComponent {
        // Only a SpinnerNumberModel has a step size, so with any other model no binding is made.
        val stepModel = model as? SpinnerNumberModel ?: return@applyToComponent

        stepModel.stepSize = property.get()

        val mutex = AtomicBoolean()

        property.afterChange {
            mutex.lockOrSkip {
                stepModel.stepSize = property.get()
            }
        }
    }

fun <T : JBIntSpinner> Cell<T>.alignTextToLeft(): Cell<T> = applyToComponent {
    // The text is left-aligned only when the editor is a NumberEditor; otherwise nothing changes.
    val numberEditor = editor as? JSpinner.NumberEditor ?: return@applyToComponent
    numberEditor.textField?.horizontalAlignment = SwingConstants.LEFT
}
