package com.telsaria.ampintellij.ui.ptable

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.intellij.openapi.application.ReadAction

abstract class CachingPTableItem<V> : PTableItem<V>(), WithBackgroundInitialization {

    /**
     * Computed on first access after creation or after invalidateValue; an invalid item caches
     * null until the value is invalidated.
     */
    @Volatile
    private var cachedValue: Any? = NOT_COMPUTED

    @Suppress("UNCHECKED_CAST")
    final override fun getValue(): V? {
        var value = cachedValue
        if (value === NOT_COMPUTED) {
            value = if (!isValid()) {
                null
            } else {
                ReadAction.compute<V, Throwable>(this::doGetValue)
            }
            cachedValue = value
        }
        return value as V?
    }

    /**
     * Drops the cached value, so the next getValue reads it again.
     */
    fun invalidateValue() {
        cachedValue = NOT_COMPUTED
    }

    abstract fun doGetValue(): V?

    override fun initNonBlocking() {
        // Reading the value here runs the read action in the background rather than later on
        // first access.
        getValue()
        if (this is OptionsTableItem<*>) {
            // Precompute the options in the background
            ReadAction.run<Throwable> {
                this.getOptions()
            }
        }
    }

    private object NOT_COMPUTED
}
