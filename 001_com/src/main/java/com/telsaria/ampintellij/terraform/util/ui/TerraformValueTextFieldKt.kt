@file:JvmName("TerraformValueTextFieldKt")

package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.util.TFValue
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.tfTextField(tfConfiguration: TFConfiguration, 
                    preferredVariableNameProvider: (() -> String)? = null) = cell(TerraformValueTextField(tfConfiguration, preferredVariableNameProvider))

/**
 * Two-way binding between the field and an observable property.
 */
fun Cell<TerraformValueTextField>.bindValue(prop: ObservableMutableProperty<TFValue>): Cell<TerraformValueTextField> =
    applyToComponent {
        tfValue = prop.get()
        // The mutex blocks re-entry. Setting tfValue changes the text, which would push the value
        // back into prop, and prop.set would then set tfValue again, looping.
        val mutex = AtomicBoolean()

        prop.afterChange { newValue ->
            if (mutex.compareAndSet(false, true)) {
                try {
                    tfValue = newValue
                } finally {
                    mutex.set(false)
                }
            }
        }
        whenTextChanged {
            if (mutex.compareAndSet(false, true)) {
                try {
                    // tfValue gives the value for the current mode, so prop receives either a
                    // string value or a variable value.
                    prop.set(tfValue)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
