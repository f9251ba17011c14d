/*
 * Property delegate that forwards to another mutable property. Each written value passes through
 * nullize before it is stored, and each read value passes through denullize before it is returned.
 */
package com.telsaria.ampintellij.docker.util.ui

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

class NonNullValue<T>(
    private val delegatedProperty: KMutableProperty0<T>,
    private val nullize: (T) -> T,
    private val denullize: (T) -> T,
) : ReadWriteProperty<Any, T> {

    @Suppress("RedundantNullableReturnType")
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        denullize.invoke(delegatedProperty.get())

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        delegatedProperty.set(nullize.invoke(value))
    }
}
