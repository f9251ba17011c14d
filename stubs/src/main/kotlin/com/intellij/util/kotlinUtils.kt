// Stand-in for the IntelliJ Platform's small Kotlin helpers: safe casts, late-set values, scopes as disposables.
@file:JvmName("KotlinUtilsKt")

package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

inline fun <reified T> Any?.asSafely(): T? = this as? T

/** A property that is set once, later than its owner is made. */
fun <T : Any> lateinitVal(): ReadWriteProperty<Any?, T> = object : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        value ?: throw IllegalStateException("Property ${property.name} is not set yet")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        check(this.value == null) { "Property ${property.name} is already set" }
        this.value = value
    }
}

/** A disposable that lives as long as the scope's job. */
fun CoroutineScope.asDisposable(): Disposable {
    val disposable = Disposer.newDisposable("CoroutineScope.asDisposable")
    val job = coroutineContext[Job]
    job?.invokeOnCompletion { Disposer.dispose(disposable) }
    return disposable
}
