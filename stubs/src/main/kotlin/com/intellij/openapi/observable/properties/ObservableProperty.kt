// Stand-in for the IntelliJ Platform's observable properties: a value with change listeners.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KProperty

interface ObservableProperty<T> {
    fun get(): T

    fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit)

    fun afterChange(listener: (T) -> Unit) = afterChange(null, listener)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

interface ObservableMutableProperty<T> : ObservableProperty<T> {
    fun set(value: T)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
}

interface ObservableBooleanProperty : ObservableProperty<Boolean> {
    fun afterSet(listener: () -> Unit) = afterChange { if (it) listener() }

    fun afterReset(listener: () -> Unit) = afterChange { if (!it) listener() }
}

interface MutableBooleanProperty : ObservableBooleanProperty, ObservableMutableProperty<Boolean> {
    fun set() = set(true)

    fun reset() = set(false)
}

/** Listener list shared by the properties here. */
abstract class AbstractObservableProperty<T> : ObservableProperty<T> {
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    protected fun fireChangeEvent(value: T) {
        for (listener in listeners) listener(value)
    }

    override fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit) {
        listeners.add(listener)
        if (parentDisposable != null) Disposer.register(parentDisposable, Disposable { listeners.remove(listener) })
    }
}

/** Runs the listener at once with the current value, then on every change. */
fun <T> ObservableProperty<T>.whenPropertyChanged(parentDisposable: Disposable? = null, listener: (T) -> Unit) =
    afterChange(parentDisposable, listener)
