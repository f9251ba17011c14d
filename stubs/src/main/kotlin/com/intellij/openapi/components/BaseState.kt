// Stand-in for the IntelliJ Platform's BaseState: a state bean whose properties count their changes.
package com.intellij.openapi.components

import com.intellij.openapi.util.ModificationTracker
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState : ModificationTracker {
    @Volatile
    private var modificationCount = 0L

    override fun getModificationCount(): Long = modificationCount

    fun incrementModificationCount() {
        modificationCount++
    }

    protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = Prop(defaultValue)

    protected fun <T> property(defaultValue: T): ReadWriteProperty<BaseState, T> = Prop(defaultValue)

    /**
     * The isDefault check is ignored here; the platform uses it to decide whether a value counts
     * as default and is left out when saved.
     */
    protected fun <T> property(defaultValue: T, isDefault: (value: T) -> Boolean): ReadWriteProperty<BaseState, T> =
        Prop(defaultValue)

    protected fun <T : Enum<*>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = Prop(defaultValue)

    protected fun <T> list(): ReadWriteProperty<BaseState, MutableList<T>> = Prop(mutableListOf())

    protected fun <K, V> map(): ReadWriteProperty<BaseState, MutableMap<K, V>> = Prop(mutableMapOf())

    private class Prop<T>(private var value: T) : ReadWriteProperty<BaseState, T> {
        override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

        override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
            if (this.value != value) {
                this.value = value
                thisRef.incrementModificationCount()
            }
        }
    }
}
