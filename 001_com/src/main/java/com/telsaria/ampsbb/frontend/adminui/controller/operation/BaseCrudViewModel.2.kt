package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph

fun <T> PropertyGraph.nullProperty() = property<T?>(null)

internal fun <T> PropertyGraph.listProperty(vararg elements: T) = property(
    elements.toList()
)

fun <T> PropertyGraph.lateinitListProperty() = lateinitProperty<List<T>>()

private inline fun <T, reified I : T> GraphProperty<List<T>>.replaceItemOfType(item: I) {
    set(get().filter { it !is I } + item)
}

/**
 * Only fills an empty property; a value already set is never overwritten.
 */
fun <T> GraphProperty<T?>.setIfNull(value: T?) {
    if (get() == null) {
        set(value)
    }
}
