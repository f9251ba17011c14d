/*
 * A boolean condition for UI bindings. set stores the value and then calls every registered
 * listener in registration order, even when the value has not changed.
 */
package com.telsaria.mcp.server.settings

import com.intellij.ui.layout.ComponentPredicate

internal class ValueComponentPredicate(initialValue: Boolean) : ComponentPredicate() {
    private var value: Boolean = initialValue
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    fun set(newValue: Boolean) {
        value = newValue
        listeners.forEach { it(newValue) }
    }

    override fun invoke(): Boolean = value
    override fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }
}
