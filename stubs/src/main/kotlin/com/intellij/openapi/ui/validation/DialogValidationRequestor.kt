// Stand-in for the IntelliJ Platform's DialogValidationRequestor: tells a validation when to run.
package com.intellij.openapi.ui.validation

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableProperty

fun interface DialogValidationRequestor {
    fun subscribe(parentDisposable: Disposable?, validate: () -> Unit)
}

/** Validates whenever the property changes. */
fun WHEN_PROPERTY_CHANGED(property: ObservableProperty<*>): DialogValidationRequestor =
    DialogValidationRequestor { parentDisposable, validate -> property.afterChange(parentDisposable) { validate() } }
