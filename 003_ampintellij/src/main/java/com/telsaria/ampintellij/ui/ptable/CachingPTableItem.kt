package com.telsaria.ampintellij.ui.ptable

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.intellij.openapi.application.ReadAction

abstract class CachingPTableItem<V> : PTableItem<V>(), WithBackgroundInitialization {

    /**
     * Computed at most once, on first access; an invalid item caches null for good, even if it
     * later becomes valid.
     */
    private val cachedValue: V? by lazy {
        if (!isValid()) {
            null
        } else {
            ReadAction.compute<V, Throwable>(this::doGetValue)
        }
    }

    final override fun getValue(): V? = cachedValue

    abstract fun doGetValue(): V?

    override fun initNonBlocking() {
        // Touching the lazy value forces the read action to run here in the background rather than
        // later on first access.
        cachedValue
        if (this is OptionsTableItem<*>) {
            // Precompute the options in the background
            ReadAction.run<Throwable> {
                this.getOptions()
            }
        }
    }

}
