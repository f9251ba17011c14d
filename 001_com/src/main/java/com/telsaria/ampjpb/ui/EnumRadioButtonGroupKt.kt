@file:JvmName("EnumRadioButtonGroupKt")

package com.telsaria.ampjpb.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.ui.dsl.builder.Cell

/**
 * Two-way binding: the property drives the buttons, and a user selection writes back to the
 * property.
 */
fun <T: Enum<T>> Cell<EnumRadioButtonGroup<T>>.bindSelected(property: ObservableMutableProperty<T>): Cell<EnumRadioButtonGroup<T>> {
    applyToComponent {
        selectedValue = property.get()
        property.afterChange { selectedValue = it }
        itemSelectedListener = { property.set(it) }
    }
    return this
}
