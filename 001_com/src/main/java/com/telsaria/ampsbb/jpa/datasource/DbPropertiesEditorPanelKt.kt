@file:JvmName("DbPropertiesEditorPanelKt")

package com.telsaria.ampsbb.jpa.datasource

import com.intellij.openapi.observable.properties.GraphProperty

/**
 * Registers a listener that runs only while the guard permits propagation, and returns the same
 * property so calls can be chained.
 */
fun <T> GraphProperty<T>.afterChange(propagationGuard: PropagationGuard, listener: (T) -> Unit): GraphProperty<T> {
    afterChange {
        if (propagationGuard.propagationPermitted) {
            listener(it)
        }
    }
    return this
}
