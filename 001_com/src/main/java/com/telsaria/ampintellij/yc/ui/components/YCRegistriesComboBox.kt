package com.telsaria.ampintellij.yc.ui.components

import com.telsaria.ampintellij.yc.connections.YCConnection
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

fun Row.ycRegistriesComboBox(project: Project): Cell<YCRegistriesComboBox> = cell(YCRegistriesComboBox(project))

fun Cell<YCRegistriesComboBox>.bindConnection(
    connectionProp: ObservableProperty<YCConnection?>,
): Cell<YCRegistriesComboBox> = applyToComponent {
    connection = connectionProp.get()
    connectionProp.afterChange { connection = it }
}

fun Cell<YCRegistriesComboBox>.bindNamespaceId(
    prop: ObservableMutableProperty<String?>,
): Cell<YCRegistriesComboBox> = applyToComponent {
    // Shared by both directions so a property change that selects an item, and a selection that
    // sets the property, cannot trigger each other endlessly.
    val mutex = AtomicBoolean()
    val init = prop.get()
    if (init != null) {
        // Applies an existing value at bind time; a null value leaves the current selection alone.
        select(init)
    }
    prop.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                // A null value never clears the selection, so the box may still show the previous
                // namespace.
                if (it != null) {
                    select(it)
                }
            } finally {
                mutex.set(false)
            }
        }
    }
    // Only namespace items update the property; other item kinds are ignored.
    whenItemSelected {
        val namespace = when (it) {
            is YCRegistriesComboBox.Item.Namespace -> it.id
            else -> return@whenItemSelected
        }
        if (mutex.compareAndSet(false, true)) {
            try {
                prop.set(namespace)
            } finally {
                mutex.set(false)
            }
        }
    }
}


fun Cell<YCRegistriesComboBox>.bindNamespaceName(
    prop: ObservableMutableProperty<String?>,
): Cell<YCRegistriesComboBox> = applyToComponent {
    // One-way only: the name follows the selection, but setting the property does not change what
    // is selected.
    whenItemSelected {
        val namespace = when (it) {
            is YCRegistriesComboBox.Item.Namespace -> it.name
            else -> return@whenItemSelected
        }
        prop.set(namespace)
    }
}
