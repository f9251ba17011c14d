// Stand-in for the IntelliJ Platform's observable-property operations: derived properties (not, and, or, transform, …).
@file:JvmName("ObservablePropertyUtil")

package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import java.util.concurrent.atomic.AtomicBoolean

private class Derived<R>(private val sources: List<ObservableProperty<*>>, private val compute: () -> R) : ObservableProperty<R> {
    override fun get(): R = compute()

    override fun afterChange(parentDisposable: Disposable?, listener: (R) -> Unit) {
        sources.forEach { it.afterChange(parentDisposable) { listener(compute()) } }
    }
}

private class MutableDerived<T, R>(private val source: ObservableMutableProperty<T>, private val map: (T) -> R, private val backwardMap: (R) -> T) :
    ObservableMutableProperty<R> {
    override fun get(): R = map(source.get())

    override fun set(value: R) = source.set(backwardMap(value))

    override fun afterChange(parentDisposable: Disposable?, listener: (R) -> Unit) =
        source.afterChange(parentDisposable) { listener(map(it)) }
}

fun <T, R> ObservableProperty<T>.transform(transform: (T) -> R): ObservableProperty<R> = Derived(listOf(this)) { transform(get()) }

fun <T, R> ObservableMutableProperty<T>.transform(map: (T) -> R, backwardMap: (R) -> T): ObservableMutableProperty<R> =
    MutableDerived(this, map, backwardMap)

operator fun ObservableProperty<Boolean>.not(): ObservableProperty<Boolean> = transform { !it }

infix fun ObservableProperty<Boolean>.and(other: ObservableProperty<Boolean>): ObservableProperty<Boolean> =
    operation(this, other) { a, b -> a && b }

infix fun ObservableProperty<Boolean>.or(other: ObservableProperty<Boolean>): ObservableProperty<Boolean> =
    operation(this, other) { a, b -> a || b }

infix fun <T> ObservableProperty<T>.equalsTo(value: T): ObservableProperty<Boolean> = transform { it == value }

infix fun <T> ObservableProperty<T>.notEqualsTo(value: T): ObservableProperty<Boolean> = transform { it != value }

fun <T> ObservableProperty<T>.isNull(): ObservableProperty<Boolean> = transform { it == null }

fun <T> ObservableProperty<T>.isNotNull(): ObservableProperty<Boolean> = transform { it != null }

fun <T1, T2, R> operation(left: ObservableProperty<T1>, right: ObservableProperty<T2>, operation: (T1, T2) -> R): ObservableProperty<R> =
    Derived(listOf(left, right)) { operation(left.get(), right.get()) }

@JvmName("operationWith")
fun <T1, T2, R> ObservableProperty<T1>.operation(other: ObservableProperty<T2>, operation: (T1, T2) -> R): ObservableProperty<R> =
    operation(this, other, operation)

/** Runs the action unless the flag is already held; holds it meanwhile. */
inline fun AtomicBoolean.lockOrSkip(action: () -> Unit) {
    if (!compareAndSet(false, true)) return
    try {
        action()
    } finally {
        set(false)
    }
}

object PropertyOperationUtil {
    @JvmStatic
    fun not(property: ObservableProperty<Boolean>): ObservableProperty<Boolean> = property.not()

    @JvmStatic
    fun and(left: ObservableProperty<Boolean>, right: ObservableProperty<Boolean>): ObservableProperty<Boolean> = left and right

    @JvmStatic
    fun or(left: ObservableProperty<Boolean>, right: ObservableProperty<Boolean>): ObservableProperty<Boolean> = left or right

    @JvmStatic
    fun <T, R> transform(property: ObservableProperty<T>, transform: (T) -> R): ObservableProperty<R> = property.transform(transform)
}
