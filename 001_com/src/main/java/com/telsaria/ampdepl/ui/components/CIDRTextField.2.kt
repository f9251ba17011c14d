package com.telsaria.ampdepl.ui.components

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Adds the field as a cell so the bind helpers below can be chained onto it.
 */
fun Row.cidrTextField(maskRange: IntRange) = cell(CIDRTextField(maskRange))

fun Cell<CIDRTextField>.bindText(property: ObservableMutableProperty<String>) = applyToComponent {
    value = property.get()

    // Guards against the property and the field updating each other in a loop
    val mutex = AtomicBoolean()
    // A property change that the field itself started is skipped here, so the value is not written
    // back.
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                value = property.get()
            } finally {
                mutex.set(false)
            }
        }
    }
    // Field edits are pushed to the property only when the change did not come from the property
    // listener above.
    addValueChangeListener {
        if (mutex.compareAndSet(false, true)) {
            try {
                property.set(it)
            } finally {
                mutex.set(false)
            }
        }
    }
}

fun Cell<CIDRTextField>.bindMinMask(property: ObservableProperty<Int>) = applyToComponent {
    minMask = property.get()

    // Only the property drives minMask, so this flag only stops re-entry while the listener is
    // still running.
    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                minMask = property.get()
            } finally {
                mutex.set(false)
            }
        }
    }
}

/**
 * Same one-way binding as bindMinMask, applied to the upper mask bound.
 */
fun Cell<CIDRTextField>.bindMaxMask(property: ObservableProperty<Int>) = applyToComponent {
    maxMask = property.get()

    val mutex = AtomicBoolean()
    property.afterChange {
        if (mutex.compareAndSet(false, true)) {
            try {
                maxMask = property.get()
            } finally {
                mutex.set(false)
            }
        }
    }
}
