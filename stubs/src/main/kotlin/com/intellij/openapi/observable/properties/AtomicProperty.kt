// Stand-in for the IntelliJ Platform's AtomicProperty: a thread-safe observable value.
package com.intellij.openapi.observable.properties

import java.util.concurrent.atomic.AtomicReference

open class AtomicProperty<T>(private val initialValue: T) : AbstractObservableProperty<T>(), ObservableMutableProperty<T> {
    private val value = AtomicReference(initialValue)

    override fun get(): T = value.get()

    override fun set(value: T) {
        this.value.set(value)
        fireChangeEvent(value)
    }

    fun getAndSet(newValue: T): T {
        val old = value.getAndSet(newValue)
        fireChangeEvent(newValue)
        return old
    }

    fun compareAndSet(expect: T, update: T): Boolean {
        val done = value.compareAndSet(expect, update)
        if (done) fireChangeEvent(update)
        return done
    }

    fun updateAndGet(update: (T) -> T): T {
        val result = value.updateAndGet(update)
        fireChangeEvent(result)
        return result
    }

    open fun reset() = set(initialValue)
}

class AtomicBooleanProperty(initialValue: Boolean) : AtomicProperty<Boolean>(initialValue), MutableBooleanProperty {
    override fun reset() = set(false)
}

/** A property whose first value is computed when first read. */
class AtomicLazyProperty<T>(private val initial: () -> T) : AbstractObservableProperty<T>(), ObservableMutableProperty<T> {
    private var holder: Any? = UNSET

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun get(): T {
        if (holder === UNSET) holder = initial()
        return holder as T
    }

    override fun set(value: T) {
        synchronized(this) { holder = value }
        fireChangeEvent(value)
    }

    fun reset() {
        synchronized(this) { holder = UNSET }
        fireChangeEvent(get())
    }

    private object UNSET
}
