@file:JvmName("MultiSelectComboBoxKt")

package com.telsaria.ampintellij.ui

import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import kotlin.reflect.KMutableProperty0

/**
 * On reset, the component is filled from the property. On apply, the property receives the
 * component's own live selected set.
 */
fun <S, T : MultiSelectComboBox<S>> Cell<T>.bindSelected(prop: KMutableProperty0<Collection<S>>): Cell<T> {
    return bind(
        MultiSelectComboBox<S>::getSelectedItems,
        MultiSelectComboBox<S>::setSelectedItems,
        MutableProperty<Collection<S>>(
            { prop.get() },
            { prop.set(it) }))
}
